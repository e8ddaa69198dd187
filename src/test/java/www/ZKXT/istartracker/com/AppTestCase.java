package www.ZKXT.istartracker.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import host.StartApp;
import platform.PlatformServer;
import www.ZKXT.istartracker.com.Activity.LoginActivity;
import www.ZKXT.istartracker.com.Fragment.HomeMainActivity;

/** What the job tests share: the platform stand-in, logging in through the login screen, waiting. */
public abstract class AppTestCase {

    protected PlatformServer platform;

    @Before
    public void startPlatform() {
        platform = StartApp.startPlatform();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);
    }

    /** Types the account into the login screen and presses login; returns the intent it opens. */
    protected static Intent login(String account, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.Login_EMail)).setText(account);
        ((EditText) login.findViewById(R.id.Login_Password)).setText(password);
        login.findViewById(R.id.Login_LoginBtn).performClick();
        Intent next = StartApp.waitForNextActivity(login);
        assertNotNull("login opened no screen", next);
        assertEquals(HomeMainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Builds and shows the activity the intent names. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next of the app's screens that the activity opened, waiting for background work. */
    protected static Intent next(Activity activity) {
        return StartApp.waitForNextActivity(activity);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            StartApp.idle(20);
        }
        StartApp.idle(0);
    }

    protected static void idle(long millis) {
        StartApp.idle(millis);
    }

    protected static void startRequestedServices() {
        StartApp.startRequestedServices();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
