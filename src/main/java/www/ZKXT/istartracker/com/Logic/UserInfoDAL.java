/*
 * Fetches user information. SetUserInfoModel is posted to User/UserInfo and the reply is stored;
 * returnState and returnUserInfoReturnModel both parse that one reply through ResolveData. Call
 * UserInfo first. If it returns "NetworkError", the getters still read the previous reply, or
 * null, which gives -1 and a null model.
 */
package www.ZKXT.istartracker.com.Logic;

import android.util.Log;

import com.google.gson.Gson;

import www.ZKXT.istartracker.com.Model.SetUserInfoModel;
import www.ZKXT.istartracker.com.Model.UserInfoReturnModel;
import www.ZKXT.istartracker.com.Utils.HttpURLConnectionJson;
import www.ZKXT.istartracker.com.Utils.ResolveData;

/**
 * User information
 */
public class UserInfoDAL {

    /**
     * Last successful reply, replaced by every later successful post.
     */
    private String resultString = null;
    private Gson gson = new Gson();

    /**
     * Posts to User/UserInfo. Returns the raw response, or "NetworkError" if the post throws.
     */
    public String UserInfo(SetUserInfoModel _model) {
        Log.i("HttpURLConnection", "UserInfo");
        HttpURLConnectionJson json = new HttpURLConnectionJson(
                "User/UserInfo", gson.toJson(_model));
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
    public UserInfoReturnModel returnUserInfoReturnModel() {
        // Null when the reply is missing or can't be parsed as the model.
        return new ResolveData().returnUserInfoReturnModel(resultString);
    }
}
