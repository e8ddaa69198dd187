// The host's part of the start: Robolectric stands in for the Android device (see the class comment).
package host;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import platform.PlatformServer;

/**
 * The host's part of the start, and no more: Robolectric stands in for the Android device here.
 * It starts the tracker platform stand-in, points the app at it (tracker.url, geocode.url),
 * launches the launcher activity and prints the screen it shows. With -Daccount=NAME
 * -Dpassword=PASS it types them into the login screen, presses login and prints the next screen.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static PlatformServer platform;

    @Test
    public void start() {
        startPlatform();
        Activity activity = launch();
        print(activity);
        String account = System.getProperty("account");
        if (account != null) {
            setText(activity, "Login_EMail", account);
            setText(activity, "Login_Password", System.getProperty("password", ""));
            activity.findViewById(id(activity, "Login_LoginBtn")).performClick();
            Intent next = waitForNextActivity(activity);
            if (next == null) {
                System.out.println("Still on the login screen.");
            } else {
                Activity home = Robolectric.buildActivity(activityClass(next), next).setup().get();
                startRequestedServices();
                idle(3000);
                print(home);
            }
        }
    }

    /** Starts the platform stand-in once per JVM and points the app's settings at it. */
    public static PlatformServer startPlatform() {
        if (platform == null) {
            platform = PlatformServer.start(0);
            System.setProperty("tracker.url", platform.url());
            System.setProperty("geocode.url", platform.geocodeUrl());
        }
        return platform;
    }

    /** Launches the activity the manifest names as the launcher. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return Robolectric.buildActivity(activityClass(main), main).setup().get();
    }

    /** Runs the main looper until the activity opens another of the app's screens, for at most ten seconds. */
    public static Intent waitForNextActivity(Activity activity) {
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    /** Does the device's part for the services the app asked for: creates and starts each. */
    public static void startRequestedServices() {
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(classOf(intent, Service.class), intent).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper, letting background work finish, for the given milliseconds. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static Class<? extends Activity> activityClass(Intent intent) {
        return classOf(intent, Activity.class);
    }

    static <T> Class<? extends T> classOf(Intent intent, Class<T> type) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    static void setText(Activity activity, String idName, String text) {
        ((EditText) activity.findViewById(id(activity, idName))).setText(text);
    }

    /** Prints the shown views: class, id and text. */
    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id that no resource names
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
