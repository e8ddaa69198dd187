/*
 * Sends a registration request as JSON to "User/Register", stores the raw reply, and offers
 * readers that each parse that stored reply through a fresh ResolveData. Call Register before any
 * reader, since the readers never go to the network themselves.
 */
package www.ZKXT.istartracker.com.Logic;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.DateFormat;

import www.ZKXT.istartracker.com.Model.RegisterModel;
import www.ZKXT.istartracker.com.Model.RegisterUserModel;
import www.ZKXT.istartracker.com.Utils.HttpURLConnectionJson;
import www.ZKXT.istartracker.com.Utils.ResolveData;

/**
 * 注册DAL
 */
public class RegisterDAL {

    private String resultString = null;
    private Gson gson;

    public String Register(RegisterModel _model) {

        GsonBuilder gsonb = new GsonBuilder();
        // The Gson setup matches the history call: java.sql.Date values are written as their
        // toString text.
        gsonb.registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG);
        gson = gsonb.create();
        Log.i("HttpURLConnection", "Register:LoginName=" + _model.LoginName);
        HttpURLConnectionJson json = new HttpURLConnectionJson(
                "User/Register", gson.toJson(_model));
        try {
            // On any exception the stored reply is left as it was and "NetworkError" is returned,
            // so the readers then parse the previous reply or null.
            resultString = json.doPost();
            return resultString;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "NetworkError";
    }

    /**
     * 返回最终结果
     */
    public int returnState() {
        return new ResolveData().returnState(resultString);
    }

    /**
     * 返回UserId
     */
    public int returnUserId() {
        return new ResolveData().returnUserId(resultString);
    }

    /**
     * 返回accessToken
     */
    public String returnAccessToken() {
        return new ResolveData().returnAccessToken(resultString);
    }

    /**
     * Parses the stored reply into the user object; every reader reparses, so repeated calls
     * repeat the work.
     */
    public RegisterUserModel returnRegisterUserModel() {
        return new ResolveData().returnRegisterUserModel(resultString);
    }

    public class SQLDateSerializer implements JsonSerializer<Date> {

        public JsonElement serialize(Date date, Type type,
                                     JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(date.toString());
        }

    }
}
