/*
 * Saves the push settings. SavePushSettingModel goes as JSON to User/SavePushSetting, and only the
 * result state of the reply is read back, through ResolveData. Call SavePushSetting before
 * returnState. A "NetworkError" return leaves the previous reply, or null, in place, so check the
 * return value first.
 */
package www.ZKXT.istartracker.com.Logic;

import android.util.Log;

import com.google.gson.Gson;

import www.ZKXT.istartracker.com.Model.SavePushSettingModel;
import www.ZKXT.istartracker.com.Utils.HttpURLConnectionJson;
import www.ZKXT.istartracker.com.Utils.ResolveData;

/**
 * Save the push settings
 */
public class SavePushSettingDAL {

    /**
     * Last successful reply; null until one arrives.
     */
    private String resultString = null;
    private Gson gson = new Gson();

    /**
     * Posts to User/SavePushSetting. Returns the raw response, or "NetworkError" if the post throws.
     */
    public String SavePushSetting(SavePushSettingModel _model) {
        Log.i("HttpURLConnection", "SavePushSetting");
        HttpURLConnectionJson json = new HttpURLConnectionJson(
                "User/SavePushSetting", gson.toJson(_model));
        try {
            // Assigned only on success; after a failure the getters still read the previous
            // response, or null.
            resultString = json.doPost();
            return resultString;
        } catch (Exception e) {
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
