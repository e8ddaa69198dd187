/*
 * Logs the user in. LoginModel is sent as JSON to User/Login and the reply is kept. The state, the
 * login type, the access token and the user and device models are all read out of that same reply
 * through ResolveData. Call Login first and check returnState before using the rest; until a post
 * succeeds every getter reads null.
 */
package www.ZKXT.istartracker.com.Logic;

import android.util.Log;

import com.google.gson.Gson;

import www.ZKXT.istartracker.com.Model.LoginDeviceInfoModel;
import www.ZKXT.istartracker.com.Model.LoginModel;
import www.ZKXT.istartracker.com.Model.LoginUserInfoModel;
import www.ZKXT.istartracker.com.Utils.HttpURLConnectionJson;
import www.ZKXT.istartracker.com.Utils.ResolveData;

/**
 * Login
 */
public class LoginDAL {

    private String resultString = null;
    private Gson gson = new Gson();

    /**
     * Posts to User/Login. Returns the raw response, or "NetworkError" if the post throws.
     */
    public String Login(LoginModel _model) {
        // Only the Name field of the model goes to the log.
        Log.i("HttpURLConnection", "Login:Name=" + _model.Name);
        HttpURLConnectionJson json = new HttpURLConnectionJson(
                "User/Login", gson.toJson(_model));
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
     * Reads the value from the stored response.
     */
    public int returnloginType() {
        // -1 when the reply is missing, can't be parsed or has no LoginType.
        return new ResolveData().returnLoginType(resultString);
    }

    /**
     * Reads the value from the stored response.
     */
    public String returnAccessToken() {
        // "" when the reply is missing, can't be parsed or has no AccessToken.
        return new ResolveData().returnAccessToken(resultString);
    }

    /**
     * Parses the stored response again on every call, so each call gives a new object.
     */
    public LoginUserInfoModel returnLoginUserInfoModel() {
        // Null when the reply is missing or can't be parsed.
        return new ResolveData().returnLoginUserInfoModel(resultString);
    }

    /**
     * Parses the stored response again on every call, so each call gives a new object.
     */
    public LoginDeviceInfoModel returnLoginDeviceInfoModel() {
        // Null when the reply is missing or can't be parsed.
        return new ResolveData().returnLoginDeviceInfoModel(resultString);
    }
}
