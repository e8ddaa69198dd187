/*
 * Loads the sub-accounts of a user. SetSubUsersModel is posted to User/SubUsers and the reply is
 * kept, then returnState and returnReturnSubUsersModel parse it through ResolveData. Call SubUsers
 * first and compare its result with "NetworkError"; the getters never see that string, only the
 * last reply that arrived.
 */
package www.ZKXT.istartracker.com.Logic;

import android.util.Log;

import com.google.gson.Gson;

import www.ZKXT.istartracker.com.Model.ReturnSubUsersModel;
import www.ZKXT.istartracker.com.Model.SetSubUsersModel;
import www.ZKXT.istartracker.com.Utils.HttpURLConnectionJson;
import www.ZKXT.istartracker.com.Utils.ResolveData;

/**
 * Sub-accounts of a user
 */
public class SubUsersDAL {

    /**
     * Last successful reply. It stays null while no post has succeeded, which makes returnState
     * -1.
     */
    private String resultString = null;
    private Gson gson = new Gson();

    /**
     * Posts to User/SubUsers. Returns the raw response, or "NetworkError" if the post throws.
     */
    public String SubUsers(SetSubUsersModel _model) {
        Log.i("HttpURLConnection", "SubUsers");
        HttpURLConnectionJson json = new HttpURLConnectionJson(
                "User/SubUsers", gson.toJson(_model));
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

    /**
     * Parses the stored response again on every call, so each call gives a new object.
     */
    public ReturnSubUsersModel returnReturnSubUsersModel() {
        // Null for a missing or unparsable reply.
        return new ResolveData().returnReturnSubUsersModel(resultString);
    }
}
