/*
 * Posts a fixed JSON body to the alarm type path through HttpURLConnectionJson and stores the
 * reply string. No Gson instance is kept because there is no model to serialize. returnState and
 * returnReturnExceptionTypeModel parse the stored reply, so call ExceptionType first; until it
 * succeeds they parse null.
 */
package www.ZKXT.istartracker.com.Logic;

import android.util.Log;

import www.ZKXT.istartracker.com.Model.ReturnExceptionTypeModel;
import www.ZKXT.istartracker.com.Utils.HttpURLConnectionJson;
import www.ZKXT.istartracker.com.Utils.ResolveData;

/**
 * Alarm (exception) types
 */
public class ExceptionTypeDAL {

    /**
     * The one reply read by both getters.
     */
    private String resultString = null;

    /**
     * Posts to Exception/ExceptionType. Returns the raw response, or "NetworkError" if the post throws.
     */
    public String ExceptionType() {
        // No request model: the body is an empty JSON object.
        Log.i("HttpURLConnection", "ExceptionType");
        HttpURLConnectionJson json = new HttpURLConnectionJson(
                "Exception/ExceptionType", "{}");
        try {
            // Assigned only on success; after a failure the getters still read the previous
            // response, or null.
            resultString = json.doPost();
            return resultString;
        } catch (Exception e) {
            // Every exception type ends here, and callers see only the string returned below.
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
    public ReturnExceptionTypeModel returnReturnExceptionTypeModel() {
        // Parses the same string as returnState, so both results describe one reply.
        return new ResolveData().returnReturnExceptionTypeModel(resultString);
    }
}
