/*
 * Launching the app after the platform server has started must show LoginActivity with its account
 * field, password field and login button present.
 */
package www.ZKXT.istartracker.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.StartApp;
import www.ZKXT.istartracker.com.Activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheLoginScreen() {
        StartApp.startPlatform();
        Activity activity = StartApp.launch();
        assertEquals(LoginActivity.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.Login_EMail));
        assertNotNull(activity.findViewById(R.id.Login_Password));
        assertNotNull(activity.findViewById(R.id.Login_LoginBtn));
    }
}
