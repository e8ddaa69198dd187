/*
 * Posts a SetDeviceInfoModel as Gson JSON through HttpURLConnectionJson and stores the reply
 * string. returnState and returnGetDeviceInfoReturnModel both parse that one reply, so
 * GetDeviceInfo must be called first; until it succeeds they parse null.
 */
package www.ZKXT.istartracker.com.Logic;

import android.util.Log;

import com.google.gson.Gson;

import www.ZKXT.istartracker.com.Model.GetDeviceInfoReturnModel;
import www.ZKXT.istartracker.com.Model.SetDeviceInfoModel;
import www.ZKXT.istartracker.com.Utils.HttpURLConnectionJson;
import www.ZKXT.istartracker.com.Utils.ResolveData;

/**
 * Device information
 */
public class GetDeviceInfoDAL {

    /**
     * The one stored reply that both getters parse.
     */
    private String resultString = null;
    private Gson gson = new Gson();

    /**
     * Posts to Device/GetDeviceInfo. Returns the raw response, or "NetworkError" if the post throws.
     */
    public String GetDeviceInfo(SetDeviceInfoModel _model) {
        Log.i("HttpURLConnection", "GetDeviceInfo");
        HttpURLConnectionJson json = new HttpURLConnectionJson(
                "Device/GetDeviceInfo", gson.toJson(_model));
        try {
            // Assigned only on success; after a failure the getters still read the previous
            // response, or null.
            resultString = json.doPost();
            return resultString;
        } catch (Exception e) {
            // Any exception ends here, and callers learn of it only through the string below.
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
    public GetDeviceInfoReturnModel returnGetDeviceInfoReturnModel() {
        // Reads the same reply as returnState, so the state and the device information always
        // match.
        return new ResolveData().returnGetDeviceInfoReturnModel(resultString);
    }
}
