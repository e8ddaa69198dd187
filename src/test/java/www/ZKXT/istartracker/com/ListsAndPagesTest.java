/*
 * Robolectric tests that drive the alarm lists, the alarm type filter, the command, trip and menu
 * web pages, About, two empty placeholder screens and account registration against the test
 * platform that AppTestCase provides. Most tests log in as demo, open the home screen, click an
 * entry, take the started intent with next or assertOpened and open the target activity from it.
 * Pull-to-refresh lists are read through adapter(), which unwraps the HeaderViewListAdapter that
 * the pull view wraps round the app's adapter. Shared state passes through the app's preferences:
 * AlarmListFromMark, Exclude, DatePickerTime and UserID are written by one screen and read by
 * another.
 */
package www.ZKXT.istartracker.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import www.ZKXT.istartracker.com.Activity.AboutActivity;
import www.ZKXT.istartracker.com.Activity.AlarmListActivity;
import www.ZKXT.istartracker.com.Activity.ExcdeptionListActivity;
import www.ZKXT.istartracker.com.Activity.ExceptionTypeListActivity;
import www.ZKXT.istartracker.com.Activity.ExplanationActivity;
import www.ZKXT.istartracker.com.Activity.FavorableCommentActivity;
import www.ZKXT.istartracker.com.Activity.HelpActivity;
import www.ZKXT.istartracker.com.Activity.HtmlCommandListActivity;
import www.ZKXT.istartracker.com.Activity.StreetViewActivity;
import www.ZKXT.istartracker.com.Activity.StrokeActivity;
import www.ZKXT.istartracker.com.Activity.StrokeWebViewActivity;
import www.ZKXT.istartracker.com.DatePicker.WheelView;
import www.ZKXT.istartracker.com.Fragment.HomeMainActivity;
import www.ZKXT.istartracker.com.Logic.RegisterDAL;
import www.ZKXT.istartracker.com.Model.ExcdeptionListModel;
import www.ZKXT.istartracker.com.Model.RegisterModel;
import www.ZKXT.istartracker.com.Utils.Constant;

/** The alarm lists and their filter, the web pages, About, the placeholders and registering. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndPagesTest extends AppTestCase {

    /**
     * Checks paging: the first load shows one page of 10, pulling up at the end appends the
     * remaining 3 (13 in all), a second pull up adds nothing, and pulling down reloads from the
     * first page (back to 10).
     */
    @Test
    public void theBellListsTheAccountsAlarmsNewestFirstPageByPage() {
        Activity home = home("demo", "123456").get();
        // The right-hand title button on the map home is the bell that opens the account-wide
        // alarm list.
        home.findViewById(R.id.main_title_button_right2).performClick();
        Intent intent = assertOpened(home, AlarmListActivity.class);
        PullToRefreshListView list = open(AlarmListActivity.class, intent).findViewById(R.id.newpull_refresh_list);
        // Loading runs off the main thread, so the test waits for rows before it reads any of
        // them.
        idleUntil(() -> adapter(list).getCount() > 0);

        // demo's six devices have 13 alarms; a page holds 10.
        assertEquals(10, adapter(list).getCount());
        // getView with a null convertView builds a new row from the adapter's current data, so the
        // text read here is what the list would draw.
        View first = adapter(list).getView(0, null, list);
        assertEquals("Sedan 01", text(first, R.id.NickName_TextView));
        assertEquals("Left geofence: Office", text(first, R.id.Message_TextView));
        ExcdeptionListModel alarm = (ExcdeptionListModel) adapter(list).getItem(0);
        // The platform time is UTC, and the row shows it converted to the device zone with the
        // month-day hour:minute pattern, so the expected text is built through local().
        assertEquals(local(alarm.CreateDate, "MM-dd HH:mm"), text(first, R.id.CreateDate_TextView));
        // A device without its own head image gets the app's default one, checked by the resource
        // the drawable was built from.
        assertEquals(R.mipmap.app_defult_headimage, shadowOf(((ImageView) first.findViewById(R.id.Head_ImageView))
                .getDrawable()).getCreatedFromResId());
        // Each of the first ten rows must be no newer than the row before it. The comparison is on
        // the raw strings, which sort by time because the fixed yyyy-MM-dd HH:mm:ss form is
        // zero-padded.
        for (int i = 1; i < 10; i++) {
            assertTrue(((ExcdeptionListModel) adapter(list).getItem(i)).CreateDate.compareTo(alarm.CreateDate) <= 0);
            alarm = (ExcdeptionListModel) adapter(list).getItem(i);
        }

        // A pull up (-1) at the bottom asks for the next page; the wait ends once more than 10
        // rows are held.
        pull(list, -1);
        idleUntil(() -> adapter(list).getCount() > 10);
        assertEquals(13, adapter(list).getCount());
        // Pulling up at the end adds nothing: the short last page is not appended again.
        pull(list, -1);
        // There is no count change to wait for here, so the test idles a fixed 800 ms before it
        // checks that the count stayed at 13.
        idle(800);
        assertEquals(13, adapter(list).getCount());
        // A pull down (1) at the top refreshes and replaces the 13 rows with a fresh first page of
        // 10.
        pull(list, 1);
        idleUntil(() -> adapter(list).getCount() == 10);
        assertEquals(10, adapter(list).getCount());
    }

    /**
     * Opened from a device's function bar, the list holds only that device's four alarms. Ticking
     * two types in the filter saves them as excluded, and on resume the list reloads without those
     * alarms.
     */
    @Test
    public void theFilterLeavesTheTickedTypesOutOfTheDevicesAlarms() {
        Activity home = home("demo", "123456").get();
        home.findViewById(R.id.Alarm_LinearLayout).performClick();
        // The controller is kept so the test can pause and resume the alarm list round the filter
        // screen, as leaving and coming back would.
        ActivityController<AlarmListActivity> alarms = Robolectric.buildActivity(AlarmListActivity.class, next(home)).setup();
        PullToRefreshListView list = alarms.get().findViewById(R.id.newpull_refresh_list);
        idleUntil(() -> adapter(list).getCount() > 0);
        assertEquals("Left geofence: Office, Entered geofence: Office, Overspeed, Vibration", messages(list));

        alarms.get().findViewById(R.id.main_title_button_right).performClick();
        alarms.pause();
        ExceptionTypeListActivity filter = open(ExceptionTypeListActivity.class, next(alarms.get()));
        ListView types = filter.findViewById(R.id.Exceptiontype_ListView);
        idleUntil(() -> types.getAdapter().getCount() > 0);
        assertEquals(8, types.getAdapter().getCount());
        assertEquals("Vibration", text(types.getAdapter().getView(3, null, types), R.id.ExteptionTypeName));
        // Rows 3 and 6 of the eight types are ticked. On confirm they are saved as "4,7", one
        // above each row index, and row 3 is the Vibration type checked just above.
        box(types, 3).performClick();
        box(types, 6).performClick();
        filter.findViewById(R.id.main_title_button_right).performClick();
        // Confirming saves and closes the filter, so the preference must be written by the time
        // this click returns.
        assertTrue(filter.isFinishing());
        assertEquals("4,7", prefs().getString("Exclude", ""));

        alarms.resume();
        // On resume the list is emptied and told of it at once, before the reload comes; otherwise
        // the ListView's count and the adapter's count would differ.
        assertListToldOfChange(list);
        // Of the four alarms, Overspeed and Vibration are of the two excluded types, so 2 remain.
        idleUntil(() -> adapter(list).getCount() == 2);
        assertEquals("Left geofence: Office, Entered geofence: Office", messages(list));
        // The filter opens again with the ticks last saved.
        alarms.get().findViewById(R.id.main_title_button_right).performClick();
        ListView again = open(ExceptionTypeListActivity.class, next(alarms.get())).findViewById(R.id.Exceptiontype_ListView);
        idleUntil(() -> again.getAdapter().getCount() > 0);
        // The reopened filter reads Exclude back, so rows 3 and 6 are ticked and an untouched row
        // such as 0 is not.
        assertTrue(box(again, 3).isChecked() && box(again, 6).isChecked());
        assertFalse(box(again, 0).isChecked());
    }

    @Test
    public void noAlarmsAndTheUnreachablePlatformGiveTheirMessages() {
        login("demo", "123456");
        // Excluding all eight type ids leaves the account-wide list nothing to show, which
        // produces the empty-data message rather than an empty list with no message.
        prefs().edit().putString("AlarmListFromMark", "UserMessage").putString("Exclude", "1,2,3,4,5,6,7,8").commit();
        PullToRefreshListView list = open(AlarmListActivity.class).findViewById(R.id.newpull_refresh_list);
        awaitToast(R.string.app_Data_Empty);
        assertEquals(0, adapter(list).getCount());

        // From here every platform call fails, and both the alarm list and the type filter must
        // report the network error.
        platform.setUnreachable(true);
        open(AlarmListActivity.class);
        awaitToast(R.string.app_NetworkError);
        open(ExceptionTypeListActivity.class);
        // The filter's message is read with toast() after waiting for any toast, instead of
        // awaitToast.
        idleUntil(() -> toast() != null);
        assertEquals(string(R.string.app_NetworkError), toast());
    }

    /**
     * ExcdeptionListActivity loads the same account-wide alarms as AlarmListActivity but shows the
     * type, device name, user name and full date in each row.
     */
    @Test
    public void theSecondAlarmListShowsTheSameAlarmsWithItsOwnRowFields() {
        login("demo", "123456");
        prefs().edit().putString("AlarmListFromMark", "UserMessage").commit();
        ActivityController<ExcdeptionListActivity> alarms = Robolectric.buildActivity(ExcdeptionListActivity.class).setup();
        PullToRefreshListView list = alarms.get().findViewById(R.id.newpull_refresh_list);
        idleUntil(() -> adapter(list).getCount() > 0);
        // Back on the screen, the list is emptied while it loads again.
        alarms.pause().resume();
        assertListToldOfChange(list);
        idleUntil(() -> adapter(list).getCount() > 0);
        assertEquals(10, adapter(list).getCount());
        View first = adapter(list).getView(0, null, list);
        assertEquals("Left geofence", text(first, R.id.Excdeption_Type));
        assertEquals("Sedan 01", text(first, R.id.Excdeption_DeviceName));
        assertEquals("demo", text(first, R.id.Excdeption_UserName));
        ExcdeptionListModel alarm = (ExcdeptionListModel) adapter(list).getItem(0);
        // The full date here uses yyyy-MM-dd HH:mm:ss in the device zone, while the other alarm
        // list shows only month, day and time.
        assertEquals(local(alarm.CreateDate, "yyyy-MM-dd HH:mm:ss"), text(first, R.id.Excdeption_Date));
    }

    /**
     * The command page URL carries the user, the selected device and its model, the language, the
     * zone offset in hours and a random six-digit Num that does not start with 0.
     */
    @Test
    public void theCommandPageLoadsForTheSelectedDevice() {
        Activity home = home("demo", "123456").get();
        // The function bar's setting entry is the one that opens the command web page for the
        // device shown on the map home.
        home.findViewById(R.id.Setting_LinearLayout).performClick();
        HtmlCommandListActivity page = open(HtmlCommandListActivity.class, next(home));
        String url = url(page);
        // The offset is in milliseconds, so dividing by 3600000.0 gives hours as a double. For
        // UTC+8 that is 8.0, which is how the URL prints it, and a half-hour zone gives, for
        // example, 5.5.
        double zone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
        assertTrue(url, url.matches("http://command\\.example/Command_12\\.html\\?UserID=1&DeviceID=101&DeviceModel=12"
                + "&Language=en&TimeZone=" + zone + "&Num=[1-9]\\d{5}"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LogCook");
        // The last message logged under the LogCook tag must be the exact URL that was loaded.
        assertEquals(url, logs.get(logs.size() - 1).msg);
    }

    @Test
    public void theTripPageLoadsTheDayAndReloadsForThePickedDay() {
        home("demo", "123456");
        StrokeWebViewActivity trip = open(StrokeWebViewActivity.class);
        // The date is formatted with Locale.US so the digits match the ASCII ones in the URL on
        // any default locale.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String base = "https://203.0.113.10:8050/OBDAPPHtml/html/MapTrip.html?UserID=1&DeviceID=101&IMEI=9051000101&CheckDate=";
        assertEquals(base + today, url(trip));
        assertEquals(today, text(trip, R.id.main_title_textview_center));

        // New Year's Day of last year, on the date popup's wheels.
        PopupWindow picker = picker(trip);
        View wheels = picker.getContentView();
        WheelView year = wheels.findViewById(R.id.Year_WheelView);
        // The year wheel is moved back one from its current item. Month and day items 0 then stand
        // for January and the 1st, giving January 1 of last year, as the expected string built
        // below shows.
        year.setCurrentItem(year.getCurrentItem() - 1);
        ((WheelView) wheels.findViewById(R.id.Month_WheelView)).setCurrentItem(0);
        ((WheelView) wheels.findViewById(R.id.Day_WheelView)).setCurrentItem(0);
        wheels.findViewById(R.id.Picker_Confirm_Btn).performClick();
        String day = (Calendar.getInstance().get(Calendar.YEAR) - 1) + "-01-01";
        assertEquals(base + day, url(trip));
        assertEquals(day, text(trip, R.id.main_title_textview_center));

        // A future day, as the popup stores it on confirm, is refused and the page stays.
        picker = picker(trip);
        // Writing DatePickerTime and then dismissing the popup does what confirming a next-year
        // date would do. The page checks the stored date when the popup closes, so it sees a
        // future day.
        prefs().edit().putString("DatePickerTime", (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-01-01").commit();
        picker.dismiss();
        assertEquals(string(R.string.app_ExceedDay), toast());
        // The refused date leaves the last loaded URL, for January 1 of last year, unchanged.
        assertEquals(base + day, url(trip));
    }

    @Test
    public void theHelpExplanationAndFavourableCommentPagesLoadFromTheMenu() {
        // These entries are in the side menu, whose views are found in the home activity, so
        // clicks on them start activities from home.
        Activity home = open(HomeMainActivity.class, login("demo", "123456"));
        home.findViewById(R.id.Help_RelativeLayout).performClick();
        assertEquals("http://help.example/Help.html", url(open(HelpActivity.class, next(home))));
        home.findViewById(R.id.Explanation_RelativeLayout).performClick();
        assertEquals("http://help.tracker.example/Explain.html", url(open(ExplanationActivity.class, next(home))));
        home.findViewById(R.id.FavorableComment_RelativeLayout).performClick();
        assertEquals("http://203.0.113.10:8081/Praise.html", url(open(FavorableCommentActivity.class, next(home))));
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        Activity home = open(HomeMainActivity.class, login("demo", "123456"));
        home.findViewById(R.id.About_RelativeLayout).performClick();
        AboutActivity about = open(AboutActivity.class, next(home));
        assertEquals("GPS Tracker", text(about, R.id.About_AppName));
        // The version line is the About_Version label with the version name appended directly
        // after it.
        assertEquals(string(R.string.About_Version) + "1.0", text(about, R.id.About_Version));
    }

    @Test
    public void theTripAndStreetViewPlaceholdersOpenOnTheirLayouts() {
        Activity home = open(HomeMainActivity.class, login("demo", "123456"));
        // This entry opens StrokeActivity, unlike the function bar's trip entry, which opens
        // StrokeWebViewActivity.
        home.findViewById(R.id.Stroke_LinearLayout).performClick();
        assertEmptyLayout(open(StrokeActivity.class, next(home)));
        // As the tracking screen opens it.
        Intent streetView = new Intent(home, StreetViewActivity.class).putExtra("Latitude", 22.5431).putExtra("Longitude", 114.0579);
        assertEmptyLayout(open(StreetViewActivity.class, streetView));
    }

    @Test
    public void aRegisteredAccountLogsInAndATakenNameIsRefused() {
        // The registration DAL is called directly, so the test needs no register screen. The login
        // name must not already exist on the test platform for the first call to succeed.
        RegisterModel account = new RegisterModel();
        account.Username = "Newcomer";
        account.LoginName = "lists_newcomer";
        account.Email = "lists_newcomer@example.com";
        account.Password = "new123";
        RegisterDAL register = new RegisterDAL();
        register.Register(account);
        // State 0 with a non-empty access token marks a successful registration.
        assertEquals(0, register.returnState());
        assertFalse(register.returnAccessToken().isEmpty());

        login("lists_newcomer", "new123");
        // Logging in with the new credentials must store the same user id that registration
        // returned.
        assertEquals(register.returnUserId(), prefs().getInt("UserID", -1));

        // Registering the same account again is refused with State_1001.
        register.Register(account);
        assertEquals(Constant.State_1001.intValue(), register.returnState());
    }

    /** Scrolls the list to an end and drags it there by a finger: down (1) at the top, up (-1) at the end. */
    private static void pull(PullToRefreshListView pull, int direction) {
        // The selection puts the list at the chosen edge first: row 1 for a pull down, or the row
        // two before the end for a pull up. The pull view reacts only when the list is already at
        // that edge.
        ListView list = pull.getRefreshableView();
        list.setSelection(direction > 0 ? 1 : list.getCount() - 2);
        idle(0);
        // The drag starts 10 pixels inside the edge it pulls from and moves 400 pixels in the
        // given direction. With -1 it starts near the bottom and moves up by 400.
        drag(pull, direction > 0 ? 10 : pull.getHeight() - 10, direction * 400, 10);
    }

    /** The list view counts the rows its adapter now holds, as it must before it next lays out or scrolls. */
    private static void assertListToldOfChange(PullToRefreshListView pull) {
        // ListView keeps its own item count and updates it only when the adapter notifies it, so
        // equal counts show the change was announced. A ListView whose adapter changed silently
        // throws when it next lays out.
        ListView list = pull.getRefreshableView();
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    private static ListAdapter adapter(PullToRefreshListView list) {
        // The pull view wraps the app's adapter in a HeaderViewListAdapter for its header and
        // footer views, so the wrapped adapter is unwrapped to count and read only the data rows.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static String messages(PullToRefreshListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter(list).getCount(); i++) {
            // Every row is drawn afresh and its message read, giving a comma-separated string that
            // shows both which alarms are present and their order.
            s.append(i == 0 ? "" : ", ").append(text(adapter(list).getView(i, null, list), R.id.Message_TextView));
        }
        return s.toString();
    }

    private static CheckBox box(ListView types, int row) {
        // A fresh row is drawn for the index, so the checkbox state comes from the adapter's data
        // and not from a view on screen.
        return types.getAdapter().getView(row, null, types).findViewById(R.id.ExteptionType_CheckBox);
    }

    /** A platform (UTC) time as the device's local time. */
    private static String local(String utc, String pattern) {
        try {
            // Platform times come as yyyy-MM-dd HH:mm:ss in UTC. The parser is set to UTC, while
            // the output formatter keeps the default zone, so the result is the local time the app
            // should show.
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            return new SimpleDateFormat(pattern, Locale.US).format(in.parse(utc));
        } catch (java.text.ParseException e) {
            // A time in another form fails the test here instead of being compared wrongly.
            throw new AssertionError(e);
        }
    }

    private static String url(Activity page) {
        // The Robolectric shadow records the last URL given to the WebView; no page is really
        // fetched.
        return shadowOf((WebView) page.findViewById(R.id.WebView)).getLastLoadedUrl();
    }

    private static PopupWindow picker(Activity trip) {
        // The trip page's right title button opens the date popup, which popupWindow() then
        // returns.
        trip.findViewById(R.id.main_title_button_right).performClick();
        return popupWindow();
    }

    private static void assertEmptyLayout(Activity activity) {
        // The first child of the content frame is the inflated layout. A placeholder's layout is a
        // bare FrameLayout with no children.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(FrameLayout.class, content.getClass());
        assertEquals(0, ((ViewGroup) content).getChildCount());
    }
}
