/*
 * Posts a device's history query as JSON to the "Location/History" endpoint and keeps the raw
 * reply so it can be parsed afterwards. History must run first, because
 * returnReturnHistoryListModel reads resultString, the field History fills, and parses it through
 * ResolveData.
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

import www.ZKXT.istartracker.com.Model.HistoryModel;
import www.ZKXT.istartracker.com.Model.ReturnHistoryListModel;
import www.ZKXT.istartracker.com.Utils.HttpURLConnectionJson;
import www.ZKXT.istartracker.com.Utils.ResolveData;

/**
 * 历史
 */
public class HistoryDAL {
    private String resultString = null;
    private Gson gson;

    public String History(HistoryModel _model) {
        GsonBuilder gsonb = new GsonBuilder();
        // java.sql.Date values go through SQLDateSerializer, which writes the yyyy-mm-dd text from
        // Date.toString(); DateFormat.LONG sets the style for other dates.
        gsonb.registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG);
        gson = gsonb.create();
        Log.i("HttpURLConnection请求的参数", "DeviceId=" + _model.DeviceId);
        HttpURLConnectionJson json = new HttpURLConnectionJson(
                "Location/History", gson.toJson(_model));
        try {
            // If doPost throws, resultString is not overwritten, so it keeps the earlier reply
            // (null on the first call), and the method returns "NetworkError" instead.
            resultString = json.doPost();
            Log.i("HttpURLConnection返回的数据", "result=" + resultString);
            return resultString;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "NetworkError";
    }

    public ReturnHistoryListModel returnReturnHistoryListModel() {
        return new ResolveData().returnReturnHistoryListModel(resultString);
    }


    public class SQLDateSerializer implements JsonSerializer<Date> {

        public JsonElement serialize(Date date, Type type,
                                     JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(date.toString());
        }

    }
}
