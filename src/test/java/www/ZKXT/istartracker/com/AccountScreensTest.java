/*
 * Drives each screen through real clicks and typed text under Robolectric. The AppTestCase helpers
 * log in, open screens, wait for the platform's replies and read toasts and popups. Several tests
 * change stored data (phone, password, push settings, device contact) and then change it back, so
 * later tests find the same starting values. Failure paths come either from setUnreachable(true)
 * on platform or from values that are refused. The helpers at the end wrap the repeated steps:
 * editing in a popup, dragging a wheel, setting a time, and checking that a gallery image with no
 * file path still goes to cropping.
 */
package www.ZKXT.istartracker.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import www.ZKXT.istartracker.com.Activity.AlarmListActivity;
import www.ZKXT.istartracker.com.Activity.ChangePasswordActivity;
import www.ZKXT.istartracker.com.Activity.DeviceDetailsActivity;
import www.ZKXT.istartracker.com.Activity.GeoFenceListActivity;
import www.ZKXT.istartracker.com.Activity.HistoryActivity;
import www.ZKXT.istartracker.com.Activity.HtmlCommandListActivity;
import www.ZKXT.istartracker.com.Activity.LoginActivity;
import www.ZKXT.istartracker.com.Activity.NotificationCenterActivity;
import www.ZKXT.istartracker.com.Activity.PersonalCenterActivity;
import www.ZKXT.istartracker.com.Activity.ServiceProviderActivity;
import www.ZKXT.istartracker.com.Activity.SettingActivity;
import www.ZKXT.istartracker.com.Activity.TrackingActivity;
import www.ZKXT.istartracker.com.Fragment.DeviceListHostFragment;
import www.ZKXT.istartracker.com.Fragment.HomeMainActivity;
import www.ZKXT.istartracker.com.Logic.AddressDAL;
import www.ZKXT.istartracker.com.Model.GetAddressByLatLngRequestModel;

/** The account and device screens: personal centre, password, service provider, settings, notifications, device details. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppTestCase {

    @Test
    public void personalCentreShowsTheProfileAndSavesAnEdit() {
        login("alice", "alice123");
        PersonalCenterActivity centre = open(PersonalCenterActivity.class);
        // Waits until the phone from the profile reply is shown, so the other fields are read
        // after the load.
        idleUntil(() -> text(centre, R.id.PhoneNumber_TextView).equals("13800000002"));
        assertEquals("Alice Chen", text(centre, R.id.UserName_TextView));
        assertEquals("alice", text(centre, R.id.LoginName_TextView));
        assertEquals("alice@example.com", text(centre, R.id.Email_TextView));
        // The binding row is hidden for this login.
        assertEquals(View.GONE, centre.findViewById(R.id.Binding_RelativeLayout).getVisibility());

        editInPopup(centre, R.id.PhoneNumber_RelativeLayout, R.id.Dialog_PhoneNumber_EditText, "13911112222");
        awaitToast(R.string.PersonalCenter_SaveSucces);
        assertEquals("13911112222", text(centre, R.id.PhoneNumber_TextView));
        // A freshly loaded screen reads from the platform again, which shows that the edit was
        // stored there and not only displayed.
        PersonalCenterActivity reopened = loaded(PersonalCenterActivity.class);
        assertEquals("13911112222", text(reopened, R.id.PhoneNumber_TextView));

        // Restores the seeded phone so that other tests see the original profile.
        editInPopup(reopened, R.id.PhoneNumber_RelativeLayout, R.id.Dialog_PhoneNumber_EditText, "13800000002");
        awaitToast(R.string.PersonalCenter_SaveSucces);
        assertPathlessGalleryPickIsCropped(reopened, reopened::SettingPopupWindow);
    }

    @Test
    public void personalCentreChecksTheFieldsAndRollsBackARefusedEdit() {
        login("alice", "alice123");
        PersonalCenterActivity centre = open(PersonalCenterActivity.class);
        idleUntil(() -> text(centre, R.id.PhoneNumber_TextView).length() > 0);

        // An address without a dot in its domain is refused locally with an immediate toast, and
        // the popup stays open for correction.
        editInPopup(centre, R.id.Email_RelativeLayout, R.id.Dialog_Email_EditText, "alice@example");
        assertEquals(string(R.string.app_EmailError_Tips), toast());
        assertTrue(popupWindow().isShowing());
        // An empty phone is also refused before any request is made.
        editInPopup(centre, R.id.PhoneNumber_RelativeLayout, R.id.Dialog_PhoneNumber_EditText, "");
        assertEquals(string(R.string.PersonalCenter_PhoneNumber_EnterTips), toast());

        // This address passes the local check but is refused in the reply, which shows
        // app_State_3800.
        editInPopup(centre, R.id.Email_RelativeLayout, R.id.Dialog_Email_EditText, "demo@example.com");
        awaitToast(R.string.app_State_3800);
        // A blank name passes the local check and fails in the reply.
        editInPopup(centre, R.id.UserName_RelativeLayout, R.id.Dialog_UserName_EditText, " ");
        awaitToast(R.string.PersonalCenter_SaveFailure);
        // Both refused edits leave the shown values, and the text each popup opens with, at the
        // last saved values.
        assertEquals("alice@example.com", text(centre, R.id.Email_TextView));
        centre.findViewById(R.id.Email_RelativeLayout).performClick();
        assertEquals("alice@example.com", text(popup(), R.id.Dialog_Email_EditText));
        centre.findViewById(R.id.UserName_RelativeLayout).performClick();
        assertEquals("Alice Chen", text(popup(), R.id.Dialog_UserName_EditText));
    }

    @Test
    public void personalCentreUnbindsTheThirdPartyAccount() {
        login("fleet", "fleet123");
        // Stores a binding as if one had been made; type 2 gives the WeiXin unbind label.
        prefs().edit().putInt("ThirdType", 2).putString("ThirdID", "wx-fleet-0003").putString("ThirdName", "Fleet WeChat").commit();
        PersonalCenterActivity centre = open(PersonalCenterActivity.class);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.Binding_RelativeLayout).getVisibility());
        assertEquals(string(R.string.PersonalCenter_Unbind_WeiXin), text(centre, R.id.Binding_TextView));
        assertEquals("Fleet WeChat", text(centre, R.id.BindingName_TextView));

        centre.findViewById(R.id.Binding_RelativeLayout).performClick();
        popup().findViewById(R.id.Confirm_TextView).performClick();
        // A successful unbind logs out: the login screen opens, this screen finishes, and
        // ThirdType becomes -1.
        assertOpened(centre, LoginActivity.class);
        assertTrue(centre.isFinishing());
        assertEquals(-1, prefs().getInt("ThirdType", 0));

        // The platform no longer holds the binding, so a second unbind is refused.
        prefs().edit().putInt("ThirdType", 2).commit();
        PersonalCenterActivity again = open(PersonalCenterActivity.class);
        again.findViewById(R.id.Binding_RelativeLayout).performClick();
        popup().findViewById(R.id.Confirm_TextView).performClick();
        awaitToast(R.string.PersonalCenter_Unbind_Failure);
    }

    @Test
    public void changePasswordOpensTheLoginWhereOnlyTheNewPasswordWorks() {
        login("alice", "alice123");
        PersonalCenterActivity centre = open(PersonalCenterActivity.class);
        centre.findViewById(R.id.ChangePassword_RelativeLayout).performClick();
        ChangePasswordActivity screen = open(ChangePasswordActivity.class, assertOpened(centre, ChangePasswordActivity.class));

        // Correct old password and matching new and confirm fields succeed.
        changePassword(screen, "alice123", "alice456", "alice456");
        assertOpened(screen, LoginActivity.class);
        assertEquals(string(R.string.ChangePassword_Tips_ChangePasswordSuccess), toast());
        // The saved password is emptied, and the centre that opened the screen is finished as
        // well.
        assertEquals("", prefs().getString("LoginPassword", null));
        assertTrue(centre.isFinishing());

        Activity login = open(LoginActivity.class);
        typeLogin(login, "alice", "alice123");
        // The old password is now refused.
        awaitToast(R.string.Login_PasswordError);

        login("alice", "alice456");
        ChangePasswordActivity back = open(ChangePasswordActivity.class);
        // Changed back to the first password so the other tests can still log in.
        changePassword(back, "alice456", "alice123", "alice123");
        next(back);
        login("alice", "alice123");
    }

    @Test
    public void changePasswordChecksTheFieldsInOrderAndTheOldPassword() {
        login("alice", "alice123");
        ChangePasswordActivity screen = open(ChangePasswordActivity.class);
        // Each call fills one more field correctly, so each toast names the first check that
        // fails: old, new, confirm, then mismatch. Blank text counts as empty.
        changePassword(screen, " ", "", "");
        assertEquals(string(R.string.ChangePassword_Tips_OldPasswordEmpty), toast());
        changePassword(screen, "x", " ", "");
        assertEquals(string(R.string.ChangePassword_Tips_NewPasswordEmpty), toast());
        changePassword(screen, "x", "new1", " ");
        assertEquals(string(R.string.ChangePassword_Tips_ConfirmPasswordEmpty), toast());
        changePassword(screen, "x", "new1", "new2");
        assertEquals(string(R.string.ChangePassword_Tips_ConfirmPasswordError), toast());
        // Only once every local check passes does a request go out, and the wrong old password is
        // refused there.
        changePassword(screen, "wrong", "new1", "new1");
        awaitToast(R.string.ChangePassword_OldPasswordError);
    }

    @Test
    public void serviceProviderShowsTheProviderAndTheVersion() {
        login("alice", "alice123");
        ServiceProviderActivity provider = open(ServiceProviderActivity.class);
        // Waits for the provider reply before reading the rows.
        idleUntil(() -> text(provider, R.id.ServiceProvider_Name).length() > 0);
        assertEquals("Pearl River Telematics", text(provider, R.id.ServiceProvider_Name));
        assertEquals("Li Wei", text(provider, R.id.ServiceProvider_Contacts));
        assertEquals("+86 755 2688 0000", text(provider, R.id.ServiceProvider_Phone));
        assertEquals("Room 1208, Tower B, Keyuan Rd, Nanshan District, Shenzhen", text(provider, R.id.ServiceProvider_Address));
        assertEquals("1.0", text(provider, R.id.ServiceProvider_Version));
    }

    @Test
    public void settingsStoreTheHomeDisplayIntervalsRadiusAndHistoryMode() {
        Intent loggedIn = login("alice", "alice123");
        // Home is paused while the settings change and resumed afterwards, so it picks up the new
        // display choice when it returns.
        ActivityController<HomeMainActivity> home = Robolectric.buildActivity(HomeMainActivity.class, loggedIn).setup();
        home.pause();
        SettingActivity settings = open(SettingActivity.class);
        assertEquals(string(R.string.Select_Map), text(settings, R.id.HomeDisplays_TextView));
        settings.findViewById(R.id.HomeDisplays_RelativeLayout).performClick();
        popup().findViewById(R.id.List_TextView).performClick();
        assertEquals(string(R.string.Select_List), text(settings, R.id.HomeDisplays_TextView));
        home.resume();
        idle(0);
        // After the list choice, home's content frame holds the list fragment instead of the map.
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DeviceListHostFragment);

        settings.findViewById(R.id.FullScreen_CheckBox).performClick();
        assertTrue(prefs().getBoolean("IsFullScreen", false));
        // A cancelled picker leaves its value; each confirmed picker stores its own.
        pick(settings, R.id.TrackingRefreshTime_EditText, R.id.TrackingRefreshTime_Pv, 0, R.id.Cancel_Btn);
        // After a 1000 px upward drag, the monitor wheel gives 30 and the fence wheel 2000, as
        // asserted below.
        pick(settings, R.id.MonitorRefreshTime_EditText, R.id.MonitorRefreshTime_Pv, -1000, R.id.Ok_Btn);
        assertEquals(10, prefs().getInt("TrackingRefreshTime", 10));
        // Before any confirm, the tracking key reads 10, its default here; confirming the unmoved
        // wheel stores the value it shows, 20.
        pick(settings, R.id.TrackingRefreshTime_EditText, R.id.TrackingRefreshTime_Pv, 0, R.id.Ok_Btn);
        pick(settings, R.id.FenceRadius_EditText, R.id.FenceRadius_Pv, -1000, R.id.Ok_Btn);
        assertEquals("30", text(settings, R.id.MonitorRefreshTime_EditText));
        assertEquals("20", text(settings, R.id.TrackingRefreshTime_EditText));
        assertEquals("2000", text(settings, R.id.FenceRadius_EditText));
        assertEquals(30, prefs().getInt("MonitorRefreshTime", 0));
        assertEquals(20, prefs().getInt("TrackingRefreshTime", 0));
        assertEquals(2000, prefs().getInt("FenceRadius", 0));

        settings.findViewById(R.id.HistorySetting_RelativeLayout).performClick();
        View history = popup();
        // On confirm, dot mode stores PlayModeInt 1 and unticking the switch stores ShowLBSCheck
        // false.
        history.findViewById(R.id.PlayMode_Dot_RadioButton).performClick();
        history.findViewById(R.id.ShowLBSCheckSwitchButton).performClick();
        history.findViewById(R.id.Confirm_Text).performClick();
        assertEquals(1, prefs().getInt("PlayModeInt", 0));
        assertFalse(prefs().getBoolean("ShowLBSCheck", true));
        // Reopened, the popup starts from the stored flag and keeps it when only the mode changes.
        SettingActivity again = open(SettingActivity.class);
        again.findViewById(R.id.HistorySetting_RelativeLayout).performClick();
        assertFalse(((CheckBox) popup().findViewById(R.id.ShowLBSCheckSwitchButton)).isChecked());
        popup().findViewById(R.id.PlayMode_Line_RadioButton).performClick();
        popup().findViewById(R.id.Confirm_Text).performClick();
        assertEquals(0, prefs().getInt("PlayModeInt", 1));
        assertFalse(prefs().getBoolean("ShowLBSCheck", true));

        // The values above were already stored by the pickers and the popup before Save is
        // pressed.
        settings.findViewById(R.id.Setting_SaveBtn).performClick();
        assertEquals(string(R.string.app_SaveSuccess), toast());
        settings.findViewById(R.id.Notification_RelativeLayout).performClick();
        assertOpened(settings, NotificationCenterActivity.class);
    }

    @Test
    public void settingsSaveNamesAnEmptyField() {
        // Opened without a login; these toasts are checked at once, with no reply awaited.
        SettingActivity settings = open(SettingActivity.class);
        // Emptied from the last up, as the first empty field is the one named.
        int[][] fields = {{R.id.FenceRadius_EditText, R.string.Setting_FenceRadius_Toast},
                {R.id.TrackingRefreshTime_EditText, R.string.Setting_TrackingRefreshTime_Toast},
                {R.id.MonitorRefreshTime_EditText, R.string.Setting_MonitorRefreshTime_Toast}};
        for (int[] field : fields) {
            ((TextView) settings.findViewById(field[0])).setText("");
            settings.findViewById(R.id.Setting_SaveBtn).performClick();
            // Example: in the second round both the fence and the tracking fields are empty, and
            // the tracking toast is expected.
            assertEquals(string(field[1]), toast());
        }
    }

    @Test
    public void notificationCentreLoadsAndSavesThePushSettings() {
        login("alice", "alice123");
        // Loaded values come from the push settings stored for this account.
        NotificationCenterActivity centre = loaded(NotificationCenterActivity.class);
        assertTrue(checkBox(centre, R.id.NewsCheckSwitchButton).isChecked());
        assertFalse(checkBox(centre, R.id.SoundCheckSwitchButton).isChecked());
        assertTrue(checkBox(centre, R.id.NoDisturbCheckSwitchButton).isChecked());
        assertEquals("23:00", text(centre, R.id.StarTime_TextView));
        assertEquals("07:00", text(centre, R.id.EndTime_TextView));

        // Clears recorded toasts, so the success toasts below come from these actions and not from
        // the load.
        ShadowToast.reset();
        // Each change is saved at once and answered with its own success toast.
        centre.findViewById(R.id.SoundCheckSwitchButton).performClick();
        awaitToast(R.string.Notificationcenter_Success);
        pickTime(centre, R.id.StarTime_RelativeLayout, 21, 30);
        awaitToast(R.string.Notificationcenter_Success);
        // The title's right button and the confirm button each save as well.
        centre.findViewById(R.id.main_title_button_right).performClick();
        awaitToast(R.string.Notificationcenter_Success);
        centre.findViewById(R.id.Notificationcenter_Confirm).performClick();
        awaitToast(R.string.Notificationcenter_Success);

        // A fresh load shows the new start time and sound setting, and the end time unchanged.
        NotificationCenterActivity reopened = loaded(NotificationCenterActivity.class);
        assertEquals("21:30", text(reopened, R.id.StarTime_TextView));
        assertTrue(checkBox(reopened, R.id.SoundCheckSwitchButton).isChecked());
        assertEquals("07:00", text(reopened, R.id.EndTime_TextView));

        // Sound and start time are set back for the other tests.
        reopened.findViewById(R.id.SoundCheckSwitchButton).performClick();
        awaitToast(R.string.Notificationcenter_Success);
        pickTime(reopened, R.id.StarTime_RelativeLayout, 23, 0);
        awaitToast(R.string.Notificationcenter_Success);
    }

    @Test
    public void notificationCentrePullToRefreshLoadsAgain() {
        login("demo", "123456");
        NotificationCenterActivity first = loaded(NotificationCenterActivity.class);
        assertEquals(View.GONE, first.findViewById(R.id.StarTime_RelativeLayout).getVisibility());

        // A second screen on the same account changes the no-disturb flag; the first screen sees
        // the change only after a pull.
        NotificationCenterActivity second = loaded(NotificationCenterActivity.class);
        second.findViewById(R.id.NoDisturbCheckSwitchButton).performClick();
        awaitToast(R.string.Notificationcenter_Success);

        // A downward drag on the first screen's scroll view starts a refresh that reloads the
        // settings.
        drag(first.findViewById(R.id.pull_refresh_scrollview), 10, 1550, 155);
        idleUntil(() -> checkBox(first, R.id.NoDisturbCheckSwitchButton).isChecked());
        assertEquals(View.VISIBLE, first.findViewById(R.id.StarTime_RelativeLayout).getVisibility());
        assertEquals("22:00", text(first, R.id.StarTime_TextView));

        // Turned back off, so the next successful pull must show it off again.
        second.findViewById(R.id.NoDisturbCheckSwitchButton).performClick();
        awaitToast(R.string.Notificationcenter_Success);
        // A pull that fails stops the spinner too, so the next pull loads again.
        PullToRefreshScrollView scroll = first.findViewById(R.id.pull_refresh_scrollview);
        platform.setUnreachable(true);
        drag(scroll, 10, 1550, 155);
        awaitToast(R.string.app_NetworkError);
        assertFalse(scroll.isRefreshing());
        platform.setUnreachable(false);
        drag(scroll, 10, 1550, 155);
        idleUntil(() -> !checkBox(first, R.id.NoDisturbCheckSwitchButton).isChecked());
        assertEquals(View.GONE, first.findViewById(R.id.StarTime_RelativeLayout).getVisibility());
    }

    @Test
    public void deviceDetailsShowsTheSelectedDeviceSavesEditsAndOpensItsPages() {
        home("alice", "alice123");
        // After home, the selected device is 201, which the details screen loads.
        assertEquals(201, prefs().getInt("DeviceID", 0));
        DeviceDetailsActivity details = loaded(DeviceDetailsActivity.class);
        assertEquals("Alice's Car", text(details, R.id.main_title_textview_left));
        assertEquals("Alice's Car", text(details, R.id.DeviceName_EditText));
        assertEquals("粤B·C3201", text(details, R.id.CarNumber_EditText));
        assertEquals("Alice Chen", text(details, R.id.Linkman_EditText));
        assertEquals("13800000002", text(details, R.id.Phone_EditText));
        assertEquals("9052000201", text(details, R.id.Imei_MyTextViw));
        assertEquals("GT06N", text(details, R.id.Model_MyTextViw));
        // Only the shape "yyyy-MM-dd HH:mm:ss" is checked, since converted times differ with the
        // time zone.
        assertTrue(text(details, R.id.StartData_MyTextViw).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(details, R.id.EndData_MyTextViw).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        editDevice(details, "Chen Li", "13700000201");
        DeviceDetailsActivity reopened = loaded(DeviceDetailsActivity.class);
        assertEquals("Chen Li", text(reopened, R.id.Linkman_EditText));
        assertEquals("13700000201", text(reopened, R.id.Phone_EditText));
        // Restores the seeded contact and phone for other tests.
        editDevice(reopened, "Alice Chen", "13800000002");

        int[] tiles = {R.id.Tracking_LinearLayout, R.id.History_LinearLayout, R.id.Fence_LinearLayout,
                R.id.Alarm_LinearLayout, R.id.Setting_LinearLayout};
        // Each tile must open its page, the pages listed in the same order as the tiles.
        assertEachOpens(details, details.getWindow().getDecorView(), tiles, TrackingActivity.class, HistoryActivity.class,
                GeoFenceListActivity.class, AlarmListActivity.class, HtmlCommandListActivity.class);
        assertEquals("DeviceMessage", prefs().getString("AlarmListFromMark", ""));
        assertPathlessGalleryPickIsCropped(details, details::SettingPopupWindow);
    }

    @Test
    public void screensSayWhenThePlatformIsUnreachable() {
        login("alice", "alice123");
        // Sets DeviceID directly, as no home screen ran to select one.
        prefs().edit().putInt("DeviceID", 201).commit();
        platform.setUnreachable(true);
        open(PersonalCenterActivity.class);
        awaitToast(R.string.app_NetworkError);
        open(NotificationCenterActivity.class);
        awaitToast(R.string.app_NetworkError);
        open(DeviceDetailsActivity.class);
        awaitToast(R.string.app_NetworkError);
    }

    // ------------------------------------------------------------ address lookup

    @Test
    public void addressLookupGivesOnlyFilledPositionsAndNeverCrashes() {
        // Collects exceptions from every thread, so a crash on a background worker fails the test
        // instead of going unseen.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            List<LatLng> points = new ArrayList<>();
            // Null, empty and non-numeric latitudes must give no callback and no crash; only the
            // valid one yields a point.
            for (String lat : new String[] {null, "", "n/a", "22.543096"}) {
                GetAddressByLatLngRequestModel request = new GetAddressByLatLngRequestModel();
                request.Lat = lat;
                request.Lng = "114.057865";
                new AddressDAL(RuntimeEnvironment.getApplication()).getAddress(request, points::add);
            }
            idleUntil(() -> !points.isEmpty());
            // After the first point arrives, a further idle(200) gives late callbacks or crashes
            // from the bad inputs time to appear.
            idle(200);
            assertEquals(List.of(new LatLng(22.543096, 114.057865)), points);
            assertEquals(List.of(), crashes);
        } finally {
            // Restored even when an assertion fails, so other tests keep the earlier handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    // ------------------------------------------------------------ helpers

    /** A gallery whose provider, as on newer Android, gives no file path for its images. */
    public static class PathlessGallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Every query, whatever its uri, returns one row whose DATA column is null.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens the screen's picture chooser, picks a gallery image that has no file path, and asserts it goes to cropping. */
    private static void assertPathlessGalleryPickIsCropped(Activity screen, Runnable chooser) {
        // Registered under the authority gallery.test, which the image uri below uses.
        Robolectric.setupContentProvider(PathlessGallery.class, "gallery.test");
        chooser.run();
        popup().findViewById(R.id.SelectImage_Button).performClick();
        ShadowActivity shadow = shadowOf(screen);
        Uri image = Uri.parse("content://gallery.test/images/7");
        // Answers the chooser's request with the gallery uri, as if that image had been picked.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(image));
        // The next started activity must be the crop, given the content uri itself since there is
        // no path.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(image, crop.getData());
    }

    private static CheckBox checkBox(Activity activity, int id) {
        return (CheckBox) activity.findViewById(id);
    }

    /** Opens the screen and waits until its loading dialog is gone. */
    private static <T extends Activity> T loaded(Class<T> type) {
        T screen = open(type);
        // Relies on the screen having shown its loading dialog as the latest dialog.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** Taps the row, types into the edit popup it opens and confirms. */
    private static void editInPopup(Activity centre, int rowId, int editId, String value) {
        centre.findViewById(rowId).performClick();
        View dialog = popup();
        ((EditText) dialog.findViewById(editId)).setText(value);
        dialog.findViewById(R.id.Confirm_TextView).performClick();
    }

    /** Types the contact and phone and presses the title's tick. */
    private static void editDevice(Activity details, String contact, String phone) {
        ((EditText) details.findViewById(R.id.Linkman_EditText)).setText(contact);
        ((EditText) details.findViewById(R.id.Phone_EditText)).setText(phone);
        details.findViewById(R.id.main_title_button_Right).performClick();
        awaitToast(R.string.PersonalCenter_SaveSucces);
    }

    private static void changePassword(Activity screen, String old, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.OldPassword_EditText)).setText(old);
        ((EditText) screen.findViewById(R.id.NewPassword_EditText)).setText(fresh);
        ((EditText) screen.findViewById(R.id.ConfirmPassword_EditText)).setText(confirm);
        screen.findViewById(R.id.ChangePassword_Button).performClick();
    }

    /** Opens the field's picker, drags its wheel by dy pixels (up is negative) and presses the button. */
    private static void pick(Activity settings, int fieldId, int pickerId, float dy, int buttonId) {
        settings.findViewById(fieldId).performClick();
        View content = popup();
        View picker = content.findViewById(pickerId);
        long t = SystemClock.uptimeMillis();
        // All three events share downTime t, so the wheel treats them as one gesture: down at y
        // 500, moved by dy after 50 ms, and released there.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 500 + dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 500 + dy, 0));
        // Pressed after the drag, so Ok takes the wheel's new value and Cancel leaves the field as
        // it was.
        content.findViewById(buttonId).performClick();
    }

    /** Taps the time row and sets the time in the picker dialog it opens. */
    private static void pickTime(Activity centre, int rowId, int hour, int minute) {
        centre.findViewById(rowId).performClick();
        // Runs pending work before the latest dialog is read.
        idle(0);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker, and the positive button then delivers that time to the
        // screen.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
