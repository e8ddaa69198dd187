/*
 * Posts a DeviceListForGroupModel as Gson JSON through HttpURLConnectionJson and stores the reply
 * in resultString. Both returnState and returnDeviceListForGroupReturnModel parse that one stored
 * string, so call DeviceListForGroup first; until it succeeds, both parse null.
 */
package www.ZKXT.istartracker.com.Logic;

import android.util.Log;

import com.google.gson.Gson;

import www.ZKXT.istartracker.com.Model.DeviceListForGroupModel;
import www.ZKXT.istartracker.com.Model.DeviceListForGroupReturnModel;
import www.ZKXT.istartracker.com.Utils.HttpURLConnectionJson;
import www.ZKXT.istartracker.com.Utils.ResolveData;

/**
 * Device list by group
 */
public class DeviceListForGroupDAL {

    /**
     * The single reply shared by both parsing getters below.
     */
    private String resultString = null;
    private Gson gson = new Gson();

    /**
     * Posts to Device/DeviceListForGroup. Returns the raw response, or "NetworkError" if the post throws.
     */
    public String DeviceListForGroup(DeviceListForGroupModel _model) {
        Log.i("HttpURLConnection", "DeviceListForGroup");
        HttpURLConnectionJson json = new HttpURLConnectionJson(
                "Device/DeviceListForGroup", gson.toJson(_model));
        try {
            // Assigned only on success; after a failure the getters still read the previous
            // response, or null.
            resultString = json.doPost();
            return resultString;
        } catch (Exception e) {
            // Any exception lands here, and the stored reply is left as it was.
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
    public DeviceListForGroupReturnModel returnDeviceListForGroupReturnModel() {
        // This reads the same stored string as returnState, so the two always describe one reply.
        return new ResolveData().returnDeviceListForGroupReturnModel(resultString);
    }
}
