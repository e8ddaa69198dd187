/*
 * Drives the tracking and history screens under Robolectric, using helpers from AppTestCase and
 * the private ones at the end. Tracking tests open TrackingActivity either from the map home
 * through fromHome or directly after writing the chosen device to the preferences. They then start
 * the services the screen requested and check markers, labels and the intents that its buttons
 * start. History tests open HistoryActivity for Sedan 01, choose a range in the date popup (pick
 * turns the WheelView wheels) and set the speed with veryFast. They then check the played markers,
 * the polylines, the alert dialogs and the stored settings. One test changes the default time
 * zone, and restoreTimeZone puts it back after every test.
 */
package www.ZKXT.istartracker.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import www.ZKXT.istartracker.com.Activity.DeviceDetailsActivity;
import www.ZKXT.istartracker.com.Activity.HistoryActivity;
import www.ZKXT.istartracker.com.Activity.StreetViewActivity;
import www.ZKXT.istartracker.com.Activity.TrackingActivity;
import www.ZKXT.istartracker.com.DatePicker.WheelView;
import www.ZKXT.istartracker.com.Fragment.HomeMainActivity;

@RunWith(RobolectricTestRunner.class)
public class TrackingHistoryTest extends AppTestCase {

    /**
     * This is read when the test instance is built, before any test changes the zone. JUnit builds
     * one instance per test method, so each test restores the zone it started with.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        // Without this, the Shanghai zone would carry into later tests, whose day() strings use
        // the default zone.
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void trackingFollowsTheSelectedCar() {
        // A zone away from UTC, so that a time shown without conversion would differ.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // The grant is made before any screen opens, so the tracking screen starts with location
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = fromHome(R.id.Tracking_LinearLayout);
        // The settings screen stores the tracking screen's interval apart from the map home's.
        prefs().edit().putInt("MonitorRefreshTime", 10).putInt("TrackingRefreshTime", 20).commit();
        TrackingActivity tracking = open(TrackingActivity.class, intent);
        // The interval is in milliseconds: TrackingRefreshTime 20 gives 20 × 1000 = 20000, where
        // the home's 10 would give 10000. peek leaves the intent queued, so startRequestedServices
        // below still starts the service.
        assertEquals(20000, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()
                .getIntExtra("TimeInterval", 0));
        Location me = new Location(LocationManager.GPS_PROVIDER);
        me.setLatitude(22.55);
        me.setLongitude(114.05);
        // The fix is fed to the screen's LocationManager. It becomes the second marker and the
        // start of the ranging line and the directions below.
        shadowOf((LocationManager) tracking.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(me);
        startRequestedServices();
        GoogleMap map = map(tracking);
        // The wait ends once both the car and my position are markers and the address line has
        // text.
        idleUntil(() -> map.getMarkers().size() == 2 && text(tracking, R.id.Tracking_Address).length() > 0);

        // Sedan 01 is moving with a GPS fix; its ACC and fuel flags are on.
        Marker car = map.getMarkers().get(0);
        assertEquals(R.mipmap.location_gps, car.getIcon().getResourceId());
        assertEquals(string(R.string.Tracking_Status) + string(R.string.Tracking_Status1), text(tracking, R.id.Tracking_Status));
        assertTrue(text(tracking, R.id.Tracking_Speed).endsWith(string(R.string.app_Speed)));
        assertEquals(string(R.string.Tracking_Acc) + string(R.string.Tracking_Acc1), text(tracking, R.id.Tracking_Acc));
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.Tracking_Oilstatus).getVisibility());
        // Each text is cut after its label's length, so only the two time values are compared.
        assertEquals(text(tracking, R.id.Tracking_LocaiontTime).substring(string(R.string.Tracking_LocaiontTime).length()),
                text(tracking, R.id.Tracking_CommunicationTime).substring(string(R.string.Tracking_CommunicationTime).length()));
        // The distance must have two decimals between the label and the km unit, as in label +
        // "3.17" + unit.
        assertTrue(text(tracking, R.id.Tracking_CarRanging).matches(
                string(R.string.Tracking_Ranging) + "\\d+\\.\\d\\d" + string(R.string.app_KM)));

        tracking.findViewById(R.id.Tracking_Ranging_CheckBox).performClick();
        // Ranging draws one polyline from the car to my position, in that order.
        assertEquals(Arrays.asList(car.getPosition(), new LatLng(22.55, 114.05)), map.getPolylines().get(0).getPoints());
        tracking.findViewById(R.id.Tracking_MapType_CheckBox).performClick();
        tracking.findViewById(R.id.Tracking_Traffic_CheckBox).performClick();
        // Each checkbox is pressed once from the defaults: the normal map becomes satellite, and
        // traffic goes from off to on.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertTrue(map.isTrafficEnabled());

        tracking.findViewById(R.id.Tracking_Navigation_Bnt).performClick();
        Intent directions = shadowOf(tracking).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions URI must start at my fix and end at the car, so a swapped order fails the
        // contains check.
        assertTrue(directions.getDataString().contains("saddr=22.55,114.05&daddr=" + car.getPosition().latitude));
        tracking.findViewById(R.id.Tracking_StreetView_Bnt).performClick();
        Intent streetView = shadowOf(tracking).getNextStartedActivity();
        assertEquals(StreetViewActivity.class.getName(), streetView.getComponent().getClassName());
        // Street view gets the car's coordinates as extras. The 1e-9 only allows for double
        // rounding.
        assertEquals(car.getPosition().latitude, streetView.getDoubleExtra("Latitude", 0), 1e-9);
        assertTrue(map.performInfoWindowClick());
        // The directions and street view intents were already taken from the queue, so the intent
        // read here is the one the info window click started.
        assertEquals(DeviceDetailsActivity.class.getName(), next(tracking).getComponent().getClassName());
    }

    @Test
    public void trackingShowsAnOfflineCarAndTheUnreachablePlatform() {
        // The login is done directly rather than through the map home, so the chosen device must
        // be written to the preferences by hand.
        login("demo", "123456");
        // What the map home writes when E-Bike 03 (offline for a day, with a battery) is chosen.
        prefs().edit().putInt("DeviceID", 103).putString("DeviceName", "E-Bike 03").commit();
        TrackingActivity tracking = open(TrackingActivity.class);
        startRequestedServices();
        GoogleMap map = map(tracking);
        // No location fix is simulated here, so the one marker awaited is the car.
        idleUntil(() -> !map.getMarkers().isEmpty());
        assertEquals(R.mipmap.location_offline, map.getMarkers().get(0).getIcon().getResourceId());
        assertEquals(string(R.string.Tracking_Status) + string(R.string.Tracking_Status3), text(tracking, R.id.Tracking_Status));
        assertTrue(text(tracking, R.id.Tracking_OfflineTime).startsWith("1" + string(R.string.Tracking_day)));
        assertEquals(string(R.string.Tracking_Battery) + "18" + string(R.string.Tracking_Battery_1), text(tracking, R.id.Tracking_Battery));
        // An offline car shows no speed line at all.
        assertEquals(View.GONE, tracking.findViewById(R.id.Tracking_Speed).getVisibility());
        // Navigation before any location fix only asks to wait.
        tracking.findViewById(R.id.Tracking_Navigation_Bnt).performClick();
        assertEquals(string(R.string.app_get_locationing), toast());

        // The first screen stays open. Only the second screen, opened after this switch, must show
        // the network error toast and an empty map.
        platform.setUnreachable(true);
        TrackingActivity unreachable = open(TrackingActivity.class);
        startRequestedServices();
        awaitToast(R.string.app_NetworkError);
        assertTrue(map(unreachable).getMarkers().isEmpty());
    }

    @Test
    public void trackingTapsBeforeAnyDataWaitForIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location services off there is no provider to follow.
        shadowOf(locations).setLocationEnabled(false);
        // Pressing my-location while location services are off must not fail. Nothing else is
        // checked on this screen.
        TrackingActivity off = open(TrackingActivity.class);
        map(off);
        off.findViewById(R.id.Tracking_LocationType_CheckBox).performClick();
        // Location is turned on again before the second screen opens, so the fix below can be
        // delivered.
        shadowOf(locations).setLocationEnabled(true);

        // The tracking service is not started here, so no car data arrives.
        TrackingActivity tracking = open(TrackingActivity.class);
        GoogleMap map = map(tracking);
        // Street view and two ranging presses (on, then off) come before any car data. The one
        // null check at the end covers these presses as well as the later ones.
        tracking.findViewById(R.id.Tracking_StreetView_Bnt).performClick();
        tracking.findViewById(R.id.Tracking_Ranging_CheckBox).performClick();
        tracking.findViewById(R.id.Tracking_Ranging_CheckBox).performClick();
        View me = tracking.findViewById(R.id.Tracking_LocationType_CheckBox);
        // This turns on following my position, so the simulated fix shows as a marker.
        me.performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.55);
        fix.setLongitude(114.05);
        shadowOf(locations).simulateLocation(fix);
        idleUntil(() -> !map.getMarkers().isEmpty());
        // Only my position shows until the car is known.
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(22.55, 114.05), map.getMarkers().get(0).getPosition());
        // Navigation without a car position, and my-location pressed off and on again, must start
        // no activity either.
        tracking.findViewById(R.id.Tracking_Navigation_Bnt).performClick();
        me.performClick();
        me.performClick();
        assertNull(shadowOf(tracking).getNextStartedActivity());
    }

    @Test
    public void historyPlaysTheChosenDay() {
        HistoryActivity history = open(HistoryActivity.class, fromHome(R.id.History_LinearLayout));
        // The date popup is not there right after the screen opens, and playYesterday reads it, so
        // the test waits for it.
        idleUntil(() -> history.SelectDatePopupWindow != null);
        String yesterday = day(-1);
        GoogleMap map = playYesterday(history);
        // This is the first point's time. The start-marker click further down must bring it back.
        String first = text(history, R.id.History_Time);
        assertTrue(first.startsWith(yesterday));
        assertEquals("Sedan 01", text(history, R.id.History_DeviceName));
        assertTrue(text(history, R.id.History_Direction).startsWith(string(R.string.DevicesHistory_PopuView_Direction)));

        veryFast(history);
        // At very fast one point plays every 200 ms, so 2000 ms would give about 10 points. Asking
        // for at least 6 leaves room for timer slack.
        int played = map.getMarkers().size();
        idle(2000);
        assertTrue(map.getMarkers().size() >= played + 6);

        // The press pauses playback, so the marker list stays steady while it is checked.
        history.findViewById(R.id.Play_CheckBox).performClick();
        List<Marker> markers = map.getMarkers();
        assertEquals(R.mipmap.icon_st, markers.get(0).getIcon().getResourceId());
        // Line mode: the start and the current point show, the line runs through the loaded page.
        assertTrue(markers.get(0).isVisible() && !markers.get(1).isVisible() && markers.get(markers.size() - 1).isVisible());
        // 200 points is one loaded page. The line holds the whole page although only part of it
        // has played.
        assertEquals(200, map.getPolylines().get(0).getPoints().size());
        // Clicking the start marker must show the first point's details again.
        map.performMarkerClick(markers.get(0));
        assertEquals(first, text(history, R.id.History_Time));

        // The next page, asked for half-way through the first, plays on after it.
        history.findViewById(R.id.Play_CheckBox).performClick();
        // The wait repeats at most six times and stops as soon as more than 200 markers, so more
        // than one page, are on the map.
        for (int i = 0; i < 6 && map.getMarkers().size() <= 200; i++) {
            idleUntil(() -> map.getMarkers().size() > 200);
        }
        // The newest polyline must hold more than the first page's 200 points.
        List<LatLng> line = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
        assertTrue(line.size() > 200);
        assertTrue(text(history, R.id.History_Time).startsWith(yesterday));
        // Playback is paused again before the test ends.
        history.findViewById(R.id.Play_CheckBox).performClick();
    }

    @Test
    public void historyChecksTheCustomRangeAndPlaysItToTheEnd() {
        HistoryActivity history = openHistory();
        View dates = history.SelectDatePopupWindow.getContentView();
        dates.findViewById(R.id.Customize_RadioButton).performClick();
        String yesterday = day(-1);
        pick(dates, R.id.TimeFrom_TextView, yesterday + " 10:00");
        assertEquals(yesterday + " 10:00", text(dates, R.id.TimeFrom_TextView));
        // An end before the 10:00 start is refused with a dialog.
        pick(dates, R.id.TimeTo_TextView, yesterday + " 09:00");
        assertEquals(string(R.string.DevicesHistory_Tips_EndTimeLessThanStartTime), dialog());
        // The last time the picker offers; later than now but in the last minute of the year.
        pick(dates, R.id.TimeTo_TextView, Calendar.getInstance().get(Calendar.YEAR) + "-12-31 23:59");
        assertEquals(string(R.string.DevicesHistory_Tips_EndTimeMoreThanCurrentTime), dialog());
        // A valid end 20 minutes after the start is accepted and shown.
        pick(dates, R.id.TimeTo_TextView, yesterday + " 10:20");
        assertEquals(yesterday + " 10:20", text(dates, R.id.TimeTo_TextView));
        // The start is now checked against the stored 10:20 end, so 10:30 is refused and the field
        // keeps 10:00.
        pick(dates, R.id.TimeFrom_TextView, yesterday + " 10:30");
        assertEquals(string(R.string.DevicesHistory_Tips_StartTimeMoreThanEndTime), dialog());
        assertEquals(yesterday + " 10:00", text(dates, R.id.TimeFrom_TextView));

        // Very fast is set before confirming, so the 20-minute range plays to its end within the
        // wait.
        veryFast(history);
        dates.findViewById(R.id.Confirm_LinearLayout).performClick();
        idleUntil(() -> string(R.string.DevicesHistory_PlayEnd).equals(dialog()));
        List<Marker> markers = map(history).getMarkers();
        assertEquals(R.mipmap.icon_st, markers.get(0).getIcon().getResourceId());
        // After the end, the first marker carries the start icon and the last carries the end
        // icon.
        assertEquals(R.mipmap.icon_en, markers.get(markers.size() - 1).getIcon().getResourceId());
        String last = text(history, R.id.History_Time);
        // A fixed-width date-time text sorts in time order, so string comparison checks that the
        // last point lies after 10:00 and before 10:20:59. For example, "… 10:19:40" passes.
        assertTrue(last.compareTo(yesterday + " 10:00") > 0 && last.compareTo(yesterday + " 10:20:59") < 0);

        // Opened again, the popup shows the custom range, and a new end is checked against its start.
        history.findViewById(R.id.main_title_button_right).performClick();
        View again = history.SelectDatePopupWindow.getContentView();
        assertEquals(yesterday + " 10:00", text(again, R.id.TimeFrom_TextView));
        assertEquals(yesterday + " 10:20", text(again, R.id.TimeTo_TextView));
        // 10:30 is later than the kept 10:00 start, so it is accepted here, unlike the 10:30 start
        // refused against 10:20 before.
        pick(again, R.id.TimeTo_TextView, yesterday + " 10:30");
        assertEquals(yesterday + " 10:30", text(again, R.id.TimeTo_TextView));
    }

    @Test
    public void historyDropsTheOldQueryAndStopsWhenLeft() throws InterruptedException {
        // The controller is kept so the test itself can drive pause, stop and destroy at the end.
        ActivityController<HistoryActivity> screen = showHistory();
        HistoryActivity history = screen.get();
        veryFast(history);
        GoogleMap map = playYesterday(history);
        // While the test holds the platform it answers nothing: the next page, asked for half-way
        // through the first, stays in flight while the date popup opens. Its answer, and then the
        // answer to the new day, come back before the main queue runs again.
        synchronized (platform) {
            // More than 100 markers is half of the 200-point page, the point where the next page
            // is asked for.
            for (int i = 0; i < 4 && map.getMarkers().size() <= 100; i++) {
                idleUntil(() -> map.getMarkers().size() > 100);
            }
            history.findViewById(R.id.main_title_button_right).performClick();
            idle(300);
        }
        // This runs outside the lock but without running the main queue, so the held answer
        // arrives before main-thread code handles it.
        Thread.sleep(500);
        View dates = history.SelectDatePopupWindow.getContentView();
        dates.findViewById(R.id.BeforYesterday_RadioButton).performClick();
        dates.findViewById(R.id.Confirm_LinearLayout).performClick();
        // The sleep gives the new day's answer time to arrive before the main queue runs.
        Thread.sleep(1000);
        idle(2000);
        // Points from the day before yesterday show, so the held page for yesterday was dropped.
        assertTrue(text(history, R.id.History_Time).startsWith(day(-2)));
        // One point each 200 ms: one timer plays.
        assertTrue(map.getMarkers().size() <= 14);

        // Back while playing: the screen goes, and so does its playback.
        history.onBackPressed();
        // onBackPressed only asks the screen to finish. The controller then takes it through
        // pause, stop and destroy.
        screen.pause().stop().destroy();
        idle(300);
        // The count is taken after the screen is gone, and one more second must add no marker.
        int played = map.getMarkers().size();
        idle(1000);
        assertEquals(played, map.getMarkers().size());
    }

    @Test
    public void historySettingsStorePlayModeInfoWindowAndLbs() {
        HistoryActivity history = openHistory();
        // The flag is written before the settings popup opens, so its LBS switch must show
        // unchecked.
        prefs().edit().putBoolean("ShowLBSCheck", false).commit();
        GoogleMap map = playYesterday(history);

        history.findViewById(R.id.HistorySetting_Btn).performClick();
        View settings = popup();
        assertFalse(((CheckBox) settings.findViewById(R.id.ShowLBSCheckSwitchButton)).isChecked());
        settings.findViewById(R.id.PlayMode_Dot_RadioButton).performClick();
        settings.findViewById(R.id.InfoWindowCheckSwitchButton).performClick();
        settings.findViewById(R.id.Confirm_Text).performClick();
        assertEquals(1, prefs().getInt("PlayModeInt", -1));
        assertFalse(prefs().getBoolean("InfoWindowCheck", true));
        assertFalse(prefs().getBoolean("ShowLBSCheck", true));
        idleUntil(() -> map.getMarkers().size() >= 3);
        // In dot mode the second marker is visible, where line mode hides it, and no line is
        // drawn.
        assertTrue(map.getMarkers().get(1).isVisible());
        assertTrue(map.getPolylines().isEmpty());

        history.findViewById(R.id.HistorySetting_Btn).performClick();
        // popup() is read again for each press, so both presses go to the popup shown now.
        popup().findViewById(R.id.PlayMode_DotAndLine_RadioButton).performClick();
        popup().findViewById(R.id.Confirm_Text).performClick();
        idleUntil(() -> map.getMarkers().size() >= 3);
        assertTrue(map.getMarkers().get(1).isVisible());
        // Dot-and-line mode keeps the points visible and adds one polyline.
        assertEquals(1, map.getPolylines().size());
        history.findViewById(R.id.Play_CheckBox).performClick();
    }

    private static HistoryActivity openHistory() {
        return showHistory().get();
    }

    private static ActivityController<HistoryActivity> showHistory() {
        // Logs in as demo and writes Sedan 01 as the chosen device. It then builds the screen
        // through create, start and resume with setup, and waits for the date popup.
        login("demo", "123456");
        // What the map home writes when Sedan 01 is chosen.
        prefs().edit().putInt("DeviceID", 101).putString("DeviceName", "Sedan 01").commit();
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        idleUntil(() -> history.get().SelectDatePopupWindow != null);
        return history;
    }

    /** Picks yesterday in the date popup and confirms; the map once the first point shows. */
    private static GoogleMap playYesterday(HistoryActivity history) {
        View dates = history.SelectDatePopupWindow.getContentView();
        dates.findViewById(R.id.Yesterday_RadioButton).performClick();
        dates.findViewById(R.id.Confirm_LinearLayout).performClick();
        GoogleMap map = map(history);
        idleUntil(() -> !map.getMarkers().isEmpty());
        return map;
    }

    /** Sets the play speed to very fast. */
    private static void veryFast(HistoryActivity history) {
        history.findViewById(R.id.main_title_button_right2).performClick();
        popup().findViewById(R.id.VeryFast_RadioButton).performClick();
    }

    /** Presses a time field of the date popup, turns the picker's wheels to the time and confirms. */
    private static void pick(View dates, int field, String time) {
        dates.findViewById(field).performClick();
        View picker = popup();
        int[] wheels = {R.id.Year_WheelView, R.id.Month_WheelView, R.id.Day_WheelView, R.id.Hour_WheelView, R.id.Minute_WheelView};
        // Wheel positions come from the "yyyy-MM-dd HH:mm" text: the year wheel counts from 2000,
        // month and day count from 0, and hour and minute are used as they are. For example,
        // "…-03-05 10:20" gives month 2, day 4, hour 10 and minute 20.
        int[] items = {Integer.parseInt(time.substring(0, 4)) - 2000, Integer.parseInt(time.substring(5, 7)) - 1,
                Integer.parseInt(time.substring(8, 10)) - 1, Integer.parseInt(time.substring(11, 13)),
                Integer.parseInt(time.substring(14, 16))};
        for (int i = 0; i < wheels.length; i++) {
            ((WheelView) picker.findViewById(wheels[i])).setCurrentItem(items[i]);
        }
        // Confirming triggers the range checks whose dialogs the tests read with dialog().
        picker.findViewById(R.id.Picker_Confirm_Btn).performClick();
    }

    private static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This returns null when no alert dialog has been shown.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The local date days from today, as the date popup writes it. */
    private static String day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        // Locale.US keeps ASCII digits whatever the default locale is, matching the text the date
        // popup writes.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** Logs in as demo, lets the map home select a device, presses the home's button: the screen it opens. */
    private static Intent fromHome(int button) {
        HomeMainActivity home = home("demo", "123456").get();
        home.findViewById(button).performClick();
        return next(home);
    }
}
