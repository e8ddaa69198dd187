/*
 * Serializes a GeofenceListRequestModel with Gson, posts it through HttpURLConnectionJson and
 * keeps the reply in resultString. returnState and returnGeofenceListReturnModel both parse that
 * stored reply, so GeofenceList must run first; before any success they parse null.
 */
package www.ZKXT.istartracker.com.Logic;

import android.util.Log;

import com.google.gson.Gson;

import www.ZKXT.istartracker.com.Model.GeofenceListRequestModel;
import www.ZKXT.istartracker.com.Model.GeofenceListReturnModel;
import www.ZKXT.istartracker.com.Utils.HttpURLConnectionJson;
import www.ZKXT.istartracker.com.Utils.ResolveData;

/**
 * Geo-fence list of a device
 */
public class GeofenceListDAL {

    /**
     * The reply shared by the two parsing getters.
     */
    private String resultString = null;
    private Gson gson = new Gson();

    /**
     * Posts to Geofence/GeofenceList. Returns the raw response, or "NetworkError" if the post throws.
     */
    public String GeofenceList(GeofenceListRequestModel _model) {
        Log.i("HttpURLConnection", "PersonDeviceList");
        HttpURLConnectionJson json = new HttpURLConnectionJson(
                "Geofence/GeofenceList", gson.toJson(_model));
        try {
            // Assigned only on success; after a failure the getters still read the previous
            // response, or null.
            resultString = json.doPost();
            return resultString;
        } catch (Exception e) {
            // Every exception type is caught here, and the stored reply is left unchanged.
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
    public GeofenceListReturnModel returnGeofenceListReturnModel() {
        // Uses the same string as returnState, so a state check and this list always match.
        return new ResolveData().returnGeofenceListReturnModel(resultString);
    }
}
