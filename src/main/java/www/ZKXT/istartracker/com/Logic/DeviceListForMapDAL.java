/*
 * Serializes a DeviceListForMapModel with Gson and posts it through HttpURLConnectionJson, keeping
 * the reply in resultString. returnState and returnDeviceListReturnModel both parse that stored
 * string, so DeviceListForMap has to run first; until it succeeds they parse null.
 */
package www.ZKXT.istartracker.com.Logic;

import android.util.Log;

import com.google.gson.Gson;

import www.ZKXT.istartracker.com.Model.DeviceListForMapModel;
import www.ZKXT.istartracker.com.Model.DeviceListReturnModel;
import www.ZKXT.istartracker.com.Utils.HttpURLConnectionJson;
import www.ZKXT.istartracker.com.Utils.ResolveData;

/**
 * Device list for the map page
 */
public class DeviceListForMapDAL {

    private String resultString = null;
    private Gson gson = new Gson();

    /**
     * Posts to Device/DeviceListForMap. Returns the raw response, or "NetworkError" if the post throws.
     */
    public String DeviceListForMap(DeviceListForMapModel _model) {
        Log.i("HttpURLConnection", "DeviceListForMap");
        HttpURLConnectionJson json = new HttpURLConnectionJson(
                "Device/DeviceListForMap", gson.toJson(_model));
        try {
            // Assigned only on success; after a failure the getters still read the previous
            // response, or null.
            resultString = json.doPost();
            return resultString;
        } catch (Exception e) {
            // Catches every exception type; callers see only the string returned below.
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

    /**
     * Parses the stored response again on every call, so each call gives a new object.
     */
    public DeviceListReturnModel returnDeviceListReturnModel() {
        // The same string returnState reads, so a state check and this model always come from one
        // reply.
        return new ResolveData().returnDeviceListReturnModel(resultString);
    }
}
