/*
 * Posts a SetEditDeviceModel as Gson JSON through HttpURLConnectionJson and stores the reply
 * string. returnState reads that reply, so it is only meaningful after EditDevice has succeeded at
 * least once on this instance.
 */
package www.ZKXT.istartracker.com.Logic;

import android.util.Log;

import com.google.gson.Gson;

import www.ZKXT.istartracker.com.Model.SetEditDeviceModel;
import www.ZKXT.istartracker.com.Utils.HttpURLConnectionJson;
import www.ZKXT.istartracker.com.Utils.ResolveData;

/**
 * Edit device information
 */
public class EditDeviceDAL {

    private String resultString = null;
    private Gson gson = new Gson();

    /**
     * Posts to Device/EditDevice. Returns the raw response, or "NetworkError" if the post throws.
     */
    public String EditDevice(SetEditDeviceModel _model) {
        Log.i("HttpURLConnection", "EditDevice");
        HttpURLConnectionJson json = new HttpURLConnectionJson(
                "Device/EditDevice", gson.toJson(_model));
        try {
            // Assigned only on success; after a failure the getters still read the previous
            // response, or null.
            resultString = json.doPost();
            // The returned string and the one later parsed by returnState are the same object.
            return resultString;
        } catch (Exception e) {
            // Every exception type is caught here, and only its stack trace is printed.
            e.printStackTrace();
        }
        return "NetworkError";
    }

    /**
     * State of the last response (-1 when there is none).
     */
    public int returnState() {
        return new ResolveData().returnState(resultString);
    }
}
