/*
 * Logs each message at info level under one fixed tag, writing "null" in place of a null message.
 */
package www.ZKXT.istartracker.com.LogCook;

import android.util.Log;

/**
 * 日志
 * Writes app messages to the Android log under the tag "LogCook".
 */
public class LogCook {

    private static final String TAG = "LogCook";

    public static void log(String msg) {
        Log.i(TAG, msg == null ? "null" : msg);
    }
}
