/*
 * Exercises the geofence list and editor screens end to end against the platform server. Tests
 * either reach the list from a logged-in map home, or log in and then write a chosen device into
 * the shared preferences before building the list directly. The private helpers find rows by fence
 * name among the list's shown children, tap rows and switches, and open the editor the list
 * started. When opening the editor they pause the list behind it and wait for the map to draw the
 * device marker; the tests later resume the list and wait for the changed rows. Failures are
 * provoked by replacing the stored Access_Token with "expired" or by making the platform
 * unreachable, and each one is checked through the toast it shows.
 */
package www.ZKXT.istartracker.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import www.ZKXT.istartracker.com.Activity.GeoFenceEditActivity;
import www.ZKXT.istartracker.com.Activity.GeoFenceListActivity;
import www.ZKXT.istartracker.com.Fragment.HomeMainActivity;
import www.ZKXT.istartracker.com.Model.GeoFenceModel;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest extends AppTestCase {

    @Test
    public void listShowsAndSwitchesTheDevicesFences() {
        HomeMainActivity home = home("demo", "123456").get();
        home.findViewById(R.id.Fence_LinearLayout).performClick();
        GeoFenceListActivity list = open(GeoFenceListActivity.class, next(home));
        ListView rows = rows(list);
        // Rows only arrive after the platform answers, so the test waits until the row it checks
        // last exists before reading any of them.
        idleUntil(() -> row(rows, "Science Park") != null);
        View office = row(rows, "Office");
        // The radius text is the label, the number and the unit joined together, for example the
        // label + "500" + the unit for Office.
        assertEquals(string(R.string.Geofence_Radius) + 500 + string(R.string.Geofence_Meter), text(office, R.id.GeoFenceRadius));
        assertTrue(text(office, R.id.GeoFenceAddress).startsWith("Civic Center, "));
        assertEquals(string(R.string.Geofence_AlarmType_InOut), text(office, R.id.GeoFenceType));
        // The mark is identified by the resource its drawable was created from, because the
        // drawable itself cannot be compared.
        assertEquals(R.mipmap.geofence_mark_in_out,
                shadowOf(((ImageView) office.findViewById(R.id.GeoFenceMark)).getDrawable()).getCreatedFromResId());
        assertEquals(string(R.string.Geofence_AlarmType_In), text(row(rows, "Science Park"), R.id.GeoFenceType));
        assertTrue(inUse(rows, "Office"));
        assertFalse(inUse(rows, "Science Park"));

        // On and off again on the platform.
        toggle(rows, "Science Park", "Science Park" + string(R.string.Geofence_Open));
        // toggle waits for the name + open message, so the checkbox is read only after the
        // platform has confirmed.
        assertTrue(inUse(rows, "Science Park"));
        toggle(rows, "Science Park", "Science Park" + string(R.string.Geofence_Close));
        assertFalse(inUse(rows, "Science Park"));
        // A refused or unanswered switch goes back.
        String token = prefs().getString("Access_Token", "");
        // commit writes synchronously, so the very next request already carries the altered token.
        prefs().edit().putString("Access_Token", "expired").commit();
        toggle(rows, "Science Park", string(R.string.app_OperationFailed));
        // After the refusal, the switch is back off.
        assertFalse(inUse(rows, "Science Park"));
        // The token is restored before the network is cut, so the second failure comes from
        // unreachability alone.
        prefs().edit().putString("Access_Token", token).commit();
        platform.setUnreachable(true);
        toggle(rows, "Science Park", string(R.string.app_NetworkError));
        assertFalse(inUse(rows, "Science Park"));

        tap(rows, "Office");
        // Tapping a row opens the editor in "Edit" mode, carrying that row's model.
        Intent edit = assertOpened(list, GeoFenceEditActivity.class);
        assertEquals("Edit", edit.getStringExtra("FromMark"));
        assertEquals("Office", ((GeoFenceModel) edit.getSerializableExtra("GeoFenceModel")).FenceName);
        list.findViewById(R.id.main_title_button_right).performClick();
        Intent add = next(list);
        assertEquals("Add", add.getStringExtra("FromMark"));
        // Add mode carries a model whose name is empty.
        assertEquals("", ((GeoFenceModel) add.getSerializableExtra("GeoFenceModel")).FenceName);
    }

    @Test
    public void editorCreatesEditsAndDeletesAFence() {
        // Login stores the token; the preferences are then overwritten to choose device 102
        // without going through the map home.
        login("demo", "123456");
        // What the map home writes when SUV 02, which has no fences, is chosen.
        prefs().edit().putInt("DeviceID", 102).putInt("Status", 2).putString("DeviceName", "SUV 02")
                .putString("Latitude", "22.548").putString("Longitude", "114.119").commit();
        // Building the list directly makes it read the device just written.
        ActivityController<GeoFenceListActivity> list = Robolectric.buildActivity(GeoFenceListActivity.class).setup();
        ListView rows = rows(list.get());

        list.get().findViewById(R.id.main_title_button_right).performClick();
        GeoFenceEditActivity add = editor(list);
        GoogleMap map = map(add);
        // The first marker is the device's position, identified by its icon resource.
        assertEquals(R.mipmap.device_location_gps, map.getMarkers().get(0).getIcon().getResourceId());
        // Before any change, the radius reads 500.
        assertEquals(500 + string(R.string.Geofence_Meter), text(add, R.id.CurrentRadiusText));
        LatLng civicCenter = new LatLng(22.5431, 114.0579);
        map.performMapClick(civicCenter);
        ((SeekBar) add.findViewById(R.id.Radius_SeekBar)).setProgress(80);
        // The circle follows both the map click and the seek bar: progress 80 gives 800 here, and
        // progress 100 gives 1000 below.
        assertEquals(civicCenter, map.getCircles().get(0).getCenter());
        assertEquals(800, map.getCircles().get(0).getRadius(), 0);
        // The address arrives from a background lookup; waiting for it before saving ensures the
        // saved fence carries it.
        idleUntil(() -> text(add, R.id.Address_TextView).startsWith("Civic Center, "));
        add.findViewById(R.id.main_title_button_right).performClick();
        View dialog = popup();
        dialog.findViewById(R.id.Confirm_TextView).performClick();
        // Confirming with an empty name only shows a toast and leaves the dialog open, so the same
        // dialog view is reused below.
        assertEquals(string(R.string.Geofence_Name_NULL), toast());
        ((EditText) dialog.findViewById(R.id.GeofenceName_EditText)).setText("Depot");
        dialog.findViewById(R.id.AlarmTypeOut_RadioButton).performClick();
        dialog.findViewById(R.id.Confirm_TextView).performClick();
        // On a successful save, the editor finishes itself.
        idleUntil(add::isFinishing);
        assertEquals(string(R.string.Geofence_AddGeofenceSuccess), toast());
        // The list is resumed, and the test then waits for the new fence to appear among the rows.
        list.resume();
        idleUntil(() -> row(rows, "Depot") != null);
        View depot = row(rows, "Depot");
        assertEquals(string(R.string.Geofence_Radius) + 800 + string(R.string.Geofence_Meter), text(depot, R.id.GeoFenceRadius));
        assertEquals(string(R.string.Geofence_AlarmType_Out), text(depot, R.id.GeoFenceType));
        assertTrue(text(depot, R.id.GeoFenceAddress).startsWith("Civic Center, "));

        // Editing keeps the fence where it is.
        tap(rows, "Depot");
        GeoFenceEditActivity edit = editor(list);
        // The editor for an existing fence shows the fence's name in its title.
        assertEquals("Depot", text(edit, R.id.main_title_textview_left));
        ((SeekBar) edit.findViewById(R.id.Radius_SeekBar)).setProgress(100);
        // Changing only the radius leaves the centre at the saved point.
        assertEquals(civicCenter, map(edit).getCircles().get(0).getCenter());
        edit.findViewById(R.id.main_title_button_right).performClick();
        popup().findViewById(R.id.Confirm_TextView).performClick();
        idleUntil(edit::isFinishing);
        assertEquals(string(R.string.Geofence_ModifyGeofenceSuccess), toast());
        list.resume();
        // The test waits on the radius text, because the row with the old text stays shown until
        // the reload arrives.
        idleUntil(() -> text(row(rows, "Depot"), R.id.GeoFenceRadius).contains("1000"));
        assertTrue(text(row(rows, "Depot"), R.id.GeoFenceAddress).startsWith("Civic Center, "));

        tap(rows, "Depot");
        GeoFenceEditActivity delete = editor(list);
        // The second title button deletes the fence, after a confirmation popup.
        delete.findViewById(R.id.main_title_button_right2).performClick();
        assertEquals(string(R.string.Geofence_DeleteGeofence_Tips), text(popup(), R.id.DialogTitle_TextView));
        popup().findViewById(R.id.Confirm_TextView).performClick();
        idleUntil(delete::isFinishing);
        assertEquals(string(R.string.Geofence_DeleteGeofenceSuccess), toast());
        list.resume();
        // The test waits on the adapter count, not on the shown rows, since row() would already
        // return null while the list is still loading.
        idleUntil(() -> rows.getAdapter().getCount() == 2);
        assertNull(row(rows, "Depot"));
    }

    @Test
    public void editorDrawsTheFenceItOpensOn() {
        // A second account with its own device, 202, which has a fence named School.
        login("alice", "alice123");
        prefs().edit().putInt("DeviceID", 202).putInt("Status", 1).putString("DeviceName", "Kid's Watch")
                .putString("Latitude", "22.508").putString("Longitude", "113.956").commit();
        ActivityController<GeoFenceListActivity> list = Robolectric.buildActivity(GeoFenceListActivity.class).setup();
        ListView rows = rows(list.get());
        idleUntil(() -> row(rows, "School") != null);
        tap(rows, "School");
        GoogleMap map = map(editor(list));
        // The fence circle is drawn separately from, and can come after, the marker that editor()
        // waits for.
        idleUntil(() -> !map.getCircles().isEmpty());
        assertEquals(1, map.getCircles().size());
        // The circle sits on the fence's own centre, not on the device position 22.508, 113.956
        // written above.
        assertEquals(new LatLng(22.5405, 113.953), map.getCircles().get(0).getCenter());
        assertEquals(300, map.getCircles().get(0).getRadius(), 0);
    }

    @Test
    public void editorShowsWhatThePlatformAnswers() {
        login("demo", "123456");
        prefs().edit().putInt("DeviceID", 101).putInt("Status", 1).putString("Latitude", "22.5431")
                .putString("Longitude", "114.0579").commit();
        ActivityController<GeoFenceListActivity> list = Robolectric.buildActivity(GeoFenceListActivity.class).setup();
        ListView rows = rows(list.get());
        idleUntil(() -> row(rows, "Office") != null);
        // From here on the platform refuses the account's token.
        prefs().edit().putString("Access_Token", "expired").commit();
        tap(rows, "Office");
        GeoFenceEditActivity office = editor(list);
        office.findViewById(R.id.main_title_button_right2).performClick();
        popup().findViewById(R.id.Confirm_TextView).performClick();
        // awaitToast clears the toast, so the next wait cannot pass on this one.
        awaitToast(R.string.Geofence_DeleteGeofenceFailure);
        office.findViewById(R.id.main_title_button_right).performClick();
        popup().findViewById(R.id.Confirm_TextView).performClick();
        awaitToast(R.string.Geofence_ModifyGeofenceFailure);
        platform.setUnreachable(true);
        // The modify popup is still the latest popup, so confirming it again retries the save,
        // this time with no network.
        popup().findViewById(R.id.Confirm_TextView).performClick();
        awaitToast(R.string.app_NetworkError);
        // A failed save leaves the editor open.
        assertFalse(office.isFinishing());
        // The network comes back before the add, while the token stays "expired", so the add is
        // refused by the token.
        platform.setUnreachable(false);

        list.get().findViewById(R.id.main_title_button_right).performClick();
        GeoFenceEditActivity add = editor(list);
        add.findViewById(R.id.main_title_button_right).performClick();
        ((EditText) popup().findViewById(R.id.GeofenceName_EditText)).setText("Refused");
        popup().findViewById(R.id.Confirm_TextView).performClick();
        awaitToast(R.string.Geofence_AddGeofenceFailure);
        assertFalse(add.isFinishing());
    }

    /** Opens the editor the list started, with the list paused behind it, once it has drawn the car. */
    private static GeoFenceEditActivity editor(ActivityController<GeoFenceListActivity> list) {
        // Takes the intent the list started, then pauses the list as it would be behind a newly
        // opened screen.
        Intent intent = next(list.get());
        list.pause();
        GeoFenceEditActivity editor = open(GeoFenceEditActivity.class, intent);
        // map(editor) is asked again on each round until the device marker is drawn, so callers
        // get a ready map.
        idleUntil(() -> !map(editor).getMarkers().isEmpty());
        return editor;
    }

    /** Taps the fence's switch and waits for the message. */
    private static void toggle(ListView rows, String name, String message) {
        row(rows, name).findViewById(R.id.Switch_CheckBox).performClick();
        // The whole toast text is compared: the name + open or close on success, or the failure
        // message.
        idleUntil(() -> message.equals(toast()));
        assertEquals(message, toast());
    }

    /** Taps the fence's row. */
    private static void tap(ListView rows, String name) {
        View row = row(rows, name);
        // The click goes through the list's item click listener with the row's position, and the
        // id passed is always 0.
        rows.performItemClick(row, rows.getPositionForView(row), 0);
    }

    private static boolean inUse(ListView rows, String name) {
        return ((CheckBox) row(rows, name).findViewById(R.id.Switch_CheckBox)).isChecked();
    }

    /** The shown row of the fence named, or null. */
    private static View row(ListView rows, String name) {
        // Idles first so that pending layout shows rows from the latest data; only the children
        // currently shown are searched, so a row scrolled off screen gives null.
        idle(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Children without a name view are skipped.
            TextView fence = rows.getChildAt(i).findViewById(R.id.GeoFenceName);
            if (fence != null && fence.getText().toString().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static ListView rows(GeoFenceListActivity list) {
        // The rows live in the ListView that the pull-to-refresh view wraps.
        return ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }
}
