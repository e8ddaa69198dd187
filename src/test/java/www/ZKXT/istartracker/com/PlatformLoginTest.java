/*
 * Logs in through the launcher's login screen against the platform server that StartApp starts,
 * and runs the main looper with StartApp.idle and waitForNextActivity. The first try is cancelled
 * with Back on the loading dialog while its background work is held in a list. That work runs only
 * afterwards, and no screen may open. A second try must open HomeMainActivity and store a user ID
 * and an access token.
 */
package www.ZKXT.istartracker.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import host.StartApp;
import www.ZKXT.istartracker.com.Fragment.HomeMainActivity;

@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {

    @Test
    public void loginAgainstThePlatformOpensTheMapHome() {
        StartApp.startPlatform();
        Activity login = StartApp.launch();
        ((EditText) login.findViewById(R.id.Login_EMail)).setText("alice");
        ((EditText) login.findViewById(R.id.Login_Password)).setText("alice123");

        // Back on the loading dialog stops the login: held until the cancel is through, it opens nothing.
        shadowOf(login).clearNextStartedActivities();
        List<Runnable> held = new ArrayList<>();
        // Queued AsyncTask work goes into held instead of running, so the login request cannot
        // answer before Back is pressed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            login.findViewById(R.id.Login_LoginBtn).performClick();
            ShadowDialog.getLatestDialog().onBackPressed();
            StartApp.idle(0);
        } finally {
            // This is in finally so the default executor comes back even if a click throws, and
            // the second login below needs it.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The held work now runs on new threads, after the cancel. idle then gives its results a
        // second to reach the main looper.
        held.forEach(task -> new Thread(task).start());
        StartApp.idle(1000);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.Login_LoginBtn).performClick();

        Intent next = StartApp.waitForNextActivity(login);
        assertEquals(HomeMainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = login.getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);
        // The default of -1 makes a missing UserID fail. The platform must give alice the ID 2.
        assertEquals(2, prefs.getInt("UserID", -1));
        assertFalse(prefs.getString("Access_Token", "").isEmpty());
    }
}
