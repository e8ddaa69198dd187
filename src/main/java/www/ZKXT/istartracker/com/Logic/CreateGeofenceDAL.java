/*
 * Turns a GeofenceRequestModel into a Gson JSON body, posts it through HttpURLConnectionJson and
 * keeps the reply for returnState. One instance holds only the latest successful reply, so calling
 * returnState before CreateGeofence parses null.
 */
package www.ZKXT.istartracker.com.Logic;

import android.util.Log;

import com.google.gson.Gson;

import www.ZKXT.istartracker.com.Model.GeofenceRequestModel;
import www.ZKXT.istartracker.com.Utils.HttpURLConnectionJson;
import www.ZKXT.istartracker.com.Utils.ResolveData;

/**
 * Create a geo-fence
 */
public class CreateGeofenceDAL {

    private String resultString = null;
    private Gson gson = new Gson();

    /**
     * Posts to Geofence/CreateGeofence. Returns the raw response, or "NetworkError" if the post throws.
     */
    public String CreateGeofence(GeofenceRequestModel _model) {
        // Every request class here logs under the tag "HttpURLConnection", so filtering on that
        // tag lists each call by name.
        Log.i("HttpURLConnection", "CreateGeofence");
        HttpURLConnectionJson json = new HttpURLConnectionJson(
                "Geofence/CreateGeofence", gson.toJson(_model));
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
        // A new ResolveData is made per call, and nothing parsed is cached between calls.
        return new ResolveData().returnState(resultString);
    }
}
