/*
 * Robolectric tests for login and the map home: the demo button, the login error messages,
 * stepping through devices with their markers and addresses, the title, info window and function
 * bar, a failed first load and switching between map and list. Reverse-geocoded addresses arrive
 * off the main thread, so tests wait on them with idleUntil or awaitText. Two helpers reach the
 * app directly: deviceOf reads the map home's private deviceList by reflection, and dataType asks
 * the platform through the app's DAL so that an expected icon follows what the platform reports
 * now.
 */
package www.ZKXT.istartracker.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import push.PushClient;
import www.ZKXT.istartracker.com.Activity.AlarmListActivity;
import www.ZKXT.istartracker.com.Activity.DeviceDetailsActivity;
import www.ZKXT.istartracker.com.Activity.GeoFenceListActivity;
import www.ZKXT.istartracker.com.Activity.HistoryActivity;
import www.ZKXT.istartracker.com.Activity.HtmlCommandListActivity;
import www.ZKXT.istartracker.com.Activity.LoginActivity;
import www.ZKXT.istartracker.com.Activity.StrokeWebViewActivity;
import www.ZKXT.istartracker.com.Activity.TrackingActivity;
import www.ZKXT.istartracker.com.Fragment.HomeMainActivity;
import www.ZKXT.istartracker.com.Logic.DeviceListForMapDAL;
import www.ZKXT.istartracker.com.Model.DeviceListForMapModel;
import www.ZKXT.istartracker.com.Model.DeviceListModel;

/** Login and the map home. */
@RunWith(RobolectricTestRunner.class)
public class MainFlowTest extends AppTestCase {

    /**
     * Address the map home shows for SUV 02, once on stepping to it and again when NextCar comes
     * back to it.
     */
    static final String DONGMEN = "Dongmen Pedestrian Street, Luohu District, Shenzhen, Guangdong, China";
    /**
     * Address shown for E-Bike 03 after its marker is tapped.
     */
    static final String LUOHU = "Luohu Port, Jianshe Rd, Luohu District, Shenzhen, Guangdong, China";

    @Test
    public void demoButtonLogsInAsDemoAndTurnsPushOn() {
        // Push is stopped first so the later check proves the demo login turned it on.
        PushClient.stop(RuntimeEnvironment.getApplication());
        Activity login = open(LoginActivity.class);
        login.findViewById(R.id.Login_Experience).performClick();

        assertOpened(login, HomeMainActivity.class);
        assertEquals(1, prefs().getInt("UserID", -1));
        assertEquals("Demo Logistics", prefs().getString("UserName", ""));
        assertTrue(PushClient.isPushOn());
        // The demo user's id is 1, stored as an int under UserID, and push uses it as the alias
        // text.
        assertEquals("1", PushClient.getAlias());
    }

    @Test
    public void loginMistakesGiveTheirMessageAndStayOnTheScreen() {
        Activity login = open(LoginActivity.class);
        // Each attempt must show its own message: empty account, blank password, unknown account,
        // wrong password, then an unreachable platform with correct credentials.
        loginWith(login, "", "123456", R.string.Login_Account_Empty);
        // A password of one space counts as empty, so the check runs after trimming.
        loginWith(login, "demo", " ", R.string.Login_Password_Empty);
        loginWith(login, "nobody", "123456", R.string.Login_AccountDoesNotExist);
        loginWith(login, "demo", "654321", R.string.Login_PasswordError);
        platform.setUnreachable(true);
        loginWith(login, "demo", "123456", R.string.app_NetworkError);
        // No attempt may start a screen by component, which rules out a move to the map home.
        // Every started intent is drained and checked.
        for (Intent started; (started = Shadows.shadowOf(login).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
        assertFalse(login.isFinishing());
    }

    @Test
    public void mapHomeShowsTheDevicesAndStepsThroughThem() {
        HomeMainActivity home = home("demo", "123456").get();
        GoogleMap map = map(home);
        // The first view frames all cars with the first device in the panel, and no markers.
        assertEquals("Sedan 01", text(home, R.id.Home_DeviceName));
        assertEquals(0, map.getMarkers().size());
        idleUntil(() -> text(home, R.id.Home_Address).length() > 0);

        home.findViewById(R.id.OnCar).performClick();
        assertEquals("SUV 02", text(home, R.id.Home_DeviceName));
        assertEquals(string(R.string.Home_Status2), text(home, R.id.Status_TextView));
        // An SUV in this status shows how long it has been stopped in minutes, ending with that
        // unit's text.
        assertTrue(text(home, R.id.OfflineTime_TextView).endsWith(string(R.string.Tracking_stopTimeMinute_min)));
        // The status and its time stand on one line.
        View status = home.findViewById(R.id.Status_TextView);
        View offline = home.findViewById(R.id.OfflineTime_TextView);
        idle(0);
        // Same top and the status's right edge equal to the time's left edge put the two views on
        // one line, side by side.
        assertEquals(status.getTop(), offline.getTop());
        assertEquals(status.getRight(), offline.getLeft());
        awaitText(home, R.id.Home_Address, DONGMEN);
        assertEquals("SUV 02", prefs().getString("DeviceName", ""));
        List<Marker> markers = map.getMarkers();
        assertEquals(6, markers.size());
        assertTrue(markers.get(1).isInfoWindowShown());
        // SUV 02's icon depends on its DataType as the platform reports it now: 1 gives the GPS
        // icon and any other value the LBS icon. The other five icons are fixed.
        int suv = dataType(102) == 1 ? R.mipmap.location_gps : R.mipmap.location_lbs;
        int[] icons = {R.mipmap.location_gps, suv, R.mipmap.location_offline, R.mipmap.location_gps,
                R.mipmap.location_offline, R.mipmap.location_offline};
        for (int i = 0; i < icons.length; i++) {
            assertEquals("marker " + i, icons[i], markers.get(i).getIcon().getResourceId());
        }

        // A device whose reply lacks a coordinate does not stop a tap on another car's marker.
        deviceOf(home, 106).Latitude = null;
        map.performMarkerClick(map.getMarkers().get(2));
        assertEquals("E-Bike 03", text(home, R.id.Home_DeviceName));
        assertEquals(string(R.string.Home_Status3), text(home, R.id.Status_TextView));
        // The offline time begins with a comma and one day one hour, in the app's unit strings.
        assertTrue(text(home, R.id.OfflineTime_TextView).startsWith(
                ", 1" + string(R.string.Tracking_day) + "1" + string(R.string.Tracking_hour)));
        assertEquals(103, prefs().getInt("DeviceID", -1));

        idleUntil(() -> LUOHU.equals(text(home, R.id.Home_Address)));
        // NextCar steps down the device list and wraps at the start. From E-Bike 03, index 2, it
        // goes to SUV 02 (Dongmen again), then to Sedan 01, then round to Spare 06 at the end.
        home.findViewById(R.id.NextCar).performClick();
        idleUntil(() -> DONGMEN.equals(text(home, R.id.Home_Address)));
        home.findViewById(R.id.NextCar).performClick();
        assertEquals("Sedan 01", text(home, R.id.Home_DeviceName));
        // Sedan 01's address is not asserted, only that Dongmen has been replaced, before the next
        // step.
        idleUntil(() -> !DONGMEN.equals(text(home, R.id.Home_Address)));
        home.findViewById(R.id.NextCar).performClick();
        assertEquals("Spare 06", text(home, R.id.Home_DeviceName));
        assertEquals(string(R.string.Home_Status0), text(home, R.id.Status_TextView));
        // Spare 06, in status 0, hides the offline time and, as device 106 without a latitude,
        // shows an empty address.
        assertEquals(View.GONE, home.findViewById(R.id.OfflineTime_TextView).getVisibility());
        awaitText(home, R.id.Home_Address, "");
    }

    @Test
    public void mapTitleInfoWindowAndFunctionBarOpenTheirScreens() {
        HomeMainActivity home = home("demo", "123456").get();
        GoogleMap map = map(home);
        View all = home.findViewById(R.id.main_title_button_right3);
        all.performClick();
        assertEquals(6, map.getMarkers().size());
        assertTrue(map.getMarkers().get(0).isInfoWindowShown());
        assertEquals(21f, map.getCameraPosition().zoom, 0.01);
        all.performClick();
        assertTrue(map.getCameraPosition().zoom < 10);
        all.performClick();
        assertTrue(map.performInfoWindowClick());
        assertOpened(home, DeviceDetailsActivity.class);

        int[] bar = {R.id.Tracking_LinearLayout, R.id.History_LinearLayout, R.id.Stroke_LinearLayout,
                R.id.Fence_LinearLayout, R.id.Alarm_LinearLayout, R.id.Setting_LinearLayout};
        assertEachOpens(home, home.getWindow().getDecorView(), bar, TrackingActivity.class, HistoryActivity.class,
                StrokeWebViewActivity.class, GeoFenceListActivity.class, AlarmListActivity.class, HtmlCommandListActivity.class);
        // The function bar's alarm entry sets the mark that makes the alarm list load for one
        // device.
        assertEquals("DeviceMessage", prefs().getString("AlarmListFromMark", ""));

        // The down button folds the panel, hiding the address and the bottom bar.
        home.findViewById(R.id.Home_Down).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.Home_Address).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.Bottom_LinearLayout).getVisibility());
    }

    @Test
    public void mapHomeThatCannotLoadSaysSoAndClosesItsLoadingDialog() {
        Intent intent = login("demo", "123456");
        platform.setUnreachable(true);
        // The map home is built with the platform already down, so its first load fails.
        Robolectric.buildActivity(HomeMainActivity.class, intent).setup();
        // The services that the home requested are only started when this is called, and the load
        // runs in them.
        startRequestedServices();
        awaitToast(R.string.app_NetworkError);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        // The loading dialog was shown and must be dismissed after the failure, not left on
        // screen.
        assertFalse(loading.isShowing());
    }

    @Test
    public void mapChosenInSettingsBringsTheMapBackFromTheList() {
        ActivityController<HomeMainActivity> controller = home("demo", "123456");
        HomeMainActivity home = controller.get();
        home.findViewById(R.id.main_title_button_right).performClick();
        idle(0);
        assertNull(home.findViewById(R.id.Home_DeviceName));
        chooseHomeDisplay(controller, R.id.Map_TextView);
        assertEquals("Sedan 01", text(home, R.id.Home_DeviceName));
        chooseHomeDisplay(controller, R.id.List_TextView);
        assertNull(home.findViewById(R.id.Home_DeviceName));
        chooseHomeDisplay(controller, R.id.Map_TextView);
        assertEquals("Sedan 01", text(home, R.id.Home_DeviceName));
        assertNotNull(home.findViewById(R.id.map));
    }

    // ------------------------------------------------------------------------------ helpers


    /** The device in the list the map home holds, as the platform's reply gave it. */
    @SuppressWarnings("unchecked")
    private static DeviceListModel deviceOf(HomeMainActivity home, int deviceId) {
        try {
            // The field is read by its declared name, so renaming deviceList in HomeMainActivity
            // makes this fail with an AssertionError.
            Field field = HomeMainActivity.class.getDeclaredField("deviceList");
            field.setAccessible(true);
            // The list object itself is returned, so a change to a device affects what the map
            // home uses next.
            for (DeviceListModel device : (List<DeviceListModel>) field.get(home)) {
                if (device.Id == deviceId) {
                    return device;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no device " + deviceId);
    }

    /** Types into the login screen, presses login and waits for the message. */
    private static void loginWith(Activity login, String account, String password, int message) {
        // typeLogin fills both fields and presses login, and the toast then shows whether the
        // attempt failed with the expected message.
        typeLogin(login, account, password);
        awaitToast(message);
    }

    /** The DataType the platform reports now for a device of the logged-in account, through the app's DAL. */
    private static int dataType(int deviceId) {
        // The query runs with the stored UserID and Access_Token, as the app's own request would,
        // so the answer matches what the map home loaded.
        DeviceListForMapModel model = new DeviceListForMapModel();
        model.UserId = prefs().getInt("UserID", -1);
        model.Token = prefs().getString("Access_Token", "");
        DeviceListForMapDAL dal = new DeviceListForMapDAL();
        dal.DeviceListForMap(model);
        // The platform's current DeviceList is searched for the id, and a missing device fails the
        // test.
        for (DeviceListModel device : dal.returnDeviceListReturnModel().DeviceList) {
            if (device.Id == deviceId) {
                return device.DataType;
            }
        }
        throw new AssertionError("no device " + deviceId);
    }
}
