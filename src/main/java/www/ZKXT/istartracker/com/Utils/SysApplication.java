/*
 * Keeps the running Application in a static field for code that has no Context. It also starts or
 * stops push through PushClient, taking the alias from the login type and IDs in the
 * globalVariablesp preferences. setPush reads those preferences on every call, so it uses
 * whichever account they hold at that moment.
 */
package www.ZKXT.istartracker.com.Utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import push.PushClient;

/**
 * The application: keeps the running instance and turns push on and off for the logged-in
 * account.
 */
public class SysApplication extends Application {

    /**
     * Null until onCreate has run.
     */
    private static SysApplication instance;

    /**
     * The running application, set in onCreate (an instance made with new is not registered).
     */
    public static SysApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Turns push on for the account now stored in the preferences: the UserID for a user login,
     * the DeviceID for a device login.
     */
    public void setPush() {
        SharedPreferences globalVariablesp = getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);
        String alias;
        // A missing LoginType counts as a user login, and a missing ID gives the alias "-1".
        if (globalVariablesp.getInt("LoginType", Constant.LoginType_User) == Constant.LoginType_Device) {
            alias = String.valueOf(globalVariablesp.getInt("DeviceID", -1));
        } else {
            alias = String.valueOf(globalVariablesp.getInt("UserID", -1));
        }
        PushClient.start(this, alias);
    }

    /**
     * Turns push off.
     */
    public void stopJPush() {
        PushClient.stop(this);
    }
}
