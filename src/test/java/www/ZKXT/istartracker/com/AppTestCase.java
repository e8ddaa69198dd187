/*
 * Base for Robolectric screen tests of the app. Each test gets a fresh PlatformServer from
 * StartApp before it runs, and it is made reachable again afterwards. The static helpers drive the
 * real screens: login builds the login activity, types the credentials and checks that the next
 * intent names the map home. home then builds that screen, starts the services it requested and
 * idles until the shared preferences hold a DeviceID. The other helpers poll conditions on the
 * main looper, read toasts, popups and text views, and fetch the map asynchronously. State is
 * shared through the "globalVariablesp" preferences and through Robolectric's latest toast and
 * popup.
 */
package www.ZKXT.istartracker.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import host.StartApp;
import platform.PlatformServer;
import www.ZKXT.istartracker.com.Activity.LoginActivity;
import www.ZKXT.istartracker.com.Activity.SettingActivity;
import www.ZKXT.istartracker.com.Fragment.HomeMainActivity;

/** What the screen tests share: the platform stand-in, logging in through the login screen, waiting. */
public abstract class AppTestCase {

    /**
     * Built anew for every test in startPlatform, so tests can switch its reachability without
     * affecting later tests.
     */
    protected PlatformServer platform;

    @Before
    public void startPlatform() {
        platform = StartApp.startPlatform();
    }

    @After
    public void reachable() {
        // Runs after every test, including one that failed after calling setUnreachable(true), so
        // a cut network never carries over.
        platform.setUnreachable(false);
    }

    /**
     * The preferences file the app reads and writes; tests read DeviceID and Access_Token from it
     * and write a chosen device into it.
     */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);
    }

    /** Types the account into the login screen and presses login; returns the intent it opens. */
    protected static Intent login(String account, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, account, password);
        // StartApp lets background work finish before returning the started intent; a null here
        // means login opened no screen at all.
        Intent next = StartApp.waitForNextActivity(login);
        assertNotNull("login opened no screen", next);
        // Pinning the class name makes a login that lands on another screen fail here rather than
        // in a later step.
        assertEquals(HomeMainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Types the account into the login screen and presses login. */
    protected static void typeLogin(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.Login_EMail)).setText(account);
        ((EditText) login.findViewById(R.id.Login_Password)).setText(password);
        // The click runs its listener at once, but the platform's answer comes later, so callers
        // must wait (login does so through waitForNextActivity).
        login.findViewById(R.id.Login_LoginBtn).performClick();
    }

    /** The map home after login, once the service's first tick has loaded the devices and selected one. */
    protected static ActivityController<HomeMainActivity> home(String account, String password) {
        ActivityController<HomeMainActivity> home =
                Robolectric.buildActivity(HomeMainActivity.class, login(account, password)).setup();
        // Setting up the home only requests its services; they run once StartApp starts them, and
        // without this the DeviceID wait below would time out.
        startRequestedServices();
        // DeviceID appears once the first tick has loaded the devices and picked one; if it never
        // does, the wait simply gives up after ten seconds.
        idleUntil(() -> prefs().contains("DeviceID"));
        return home;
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

    /** Asserts that the next screen the activity opened is of the class; returns its intent. */
    protected static Intent assertOpened(Activity activity, Class<?> screen) {
        Intent intent = next(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Presses each button in the view in turn and asserts the screen the activity opens for it. */
    protected static void assertEachOpens(Activity activity, View view, int[] buttons, Class<?>... screens) {
        // Buttons and screens are paired by index, so screens must be at least as long as buttons
        // or this throws; each screen opened is consumed by assertOpened before the next press.
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            assertOpened(activity, screens[i]);
        }
    }

    /** Picks the home display in the settings opened from the side menu, and comes back. */
    protected static void chooseHomeDisplay(ActivityController<HomeMainActivity> controller, int choice) {
        HomeMainActivity home = controller.get();
        home.findViewById(R.id.main_title_button_left).performClick();
        // Lets the side menu open before its Setting row is clicked.
        idle(0);
        home.findViewById(R.id.Setting_RelativeLayout).performClick();
        SettingActivity settings = open(SettingActivity.class, next(home));
        settings.findViewById(R.id.HomeDisplays_RelativeLayout).performClick();
        // choice is the id of a view inside the popup that the settings row shows.
        popup().findViewById(choice).performClick();
        // Mimics returning from settings: the home is paused and resumed so that its resume path
        // runs with the new choice.
        controller.pause().resume();
        idle(0);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void idleUntil(BooleanSupplier condition) {
        // 500 rounds of 20 ms make the ten-second cap, and the condition is checked before each
        // round, so a condition that already holds costs no idling. A timeout asserts nothing, so
        // callers check again afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            StartApp.idle(20);
        }
        // A final zero-length idle runs the tasks already queued, such as those posted by the step
        // that made the condition true.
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

    /** Waits for the toast, then forgets it so the next wait sees only a new one. */
    protected static void awaitToast(int id) {
        // Comparing from string(id) means a null toast, when none has been shown yet, just counts
        // as not yet.
        idleUntil(() -> string(id).equals(toast()));
        assertEquals(string(id), toast());
        // Without the reset, a later toast with the same text would satisfy the next wait at once.
        ShadowToast.reset();
    }

    /** Waits until the activity's text view shows the text. */
    protected static void awaitText(Activity activity, int id, String expected) {
        idleUntil(() -> expected.equals(text(activity, id)));
        assertEquals(expected, text(activity, id));
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static PopupWindow popupWindow() {
        // Robolectric keeps only the most recently shown popup here, so earlier popups cannot be
        // reached through this.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The content of the latest popup window. */
    protected static View popup() {
        return popupWindow().getContentView();
    }

    /** The GoogleMap, asked of the activity's map fragment as the app asks for it. */
    protected static GoogleMap map(FragmentActivity activity) {
        // A one-element array lets the lambda store the map it is handed.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        // The callback may only run once the looper does, so poll until it has stored the map.
        idleUntil(() -> map[0] != null);
        return map[0];
    }

    /** A finger pressing the view at height y, dragging it by dy in even moves and letting go. */
    protected static void drag(View view, float y, float dy, int moves) {
        // All events share the down time t, and their event times rise by one millisecond each, so
        // the stream stays ordered.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= moves; i++) {
            // Each move lands at y + dy·i/moves; for example y=100, dy=-300 and moves=3 give moves
            // at 0, -100 and -200, and the release comes at -200.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, y + dy * i / moves, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + moves + 1, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    protected static String string(int id) {
        // Resolved through the application, so tests compare against the same localized text the
        // app shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
