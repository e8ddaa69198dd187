/*
 * Robolectric tests for the map home's side menu, the grouped device list that replaces the map,
 * the per-device function popup and switching to a sub-account. Each test logs in as demo through
 * AppTestCase, opens the list with the title's right button and waits with deviceList() for its
 * first load. groups() and child() read the rows by drawing them through the
 * ExpandableListAdapter. Whether the test platform is reachable and the Online, Offline and All
 * tabs decide what the list holds. Tests that follow a started intent into a new HomeMainActivity
 * call startRequestedServices so the services it asks for actually run.
 */
package www.ZKXT.istartracker.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import push.PushClient;
import www.ZKXT.istartracker.com.Activity.AboutActivity;
import www.ZKXT.istartracker.com.Activity.AlarmListActivity;
import www.ZKXT.istartracker.com.Activity.DeviceDetailsActivity;
import www.ZKXT.istartracker.com.Activity.ExplanationActivity;
import www.ZKXT.istartracker.com.Activity.FavorableCommentActivity;
import www.ZKXT.istartracker.com.Activity.GeoFenceListActivity;
import www.ZKXT.istartracker.com.Activity.HelpActivity;
import www.ZKXT.istartracker.com.Activity.HistoryActivity;
import www.ZKXT.istartracker.com.Activity.HtmlCommandListActivity;
import www.ZKXT.istartracker.com.Activity.LoginActivity;
import www.ZKXT.istartracker.com.Activity.PacketActivity;
import www.ZKXT.istartracker.com.Activity.PersonalCenterActivity;
import www.ZKXT.istartracker.com.Activity.ServiceProviderActivity;
import www.ZKXT.istartracker.com.Activity.SettingActivity;
import www.ZKXT.istartracker.com.Activity.TrackingActivity;
import www.ZKXT.istartracker.com.Fragment.HomeMainActivity;
import www.ZKXT.istartracker.com.Fragment.LeftMenuFragment;

/** The side menu, the grouped device list and the account switch, from the map home. */
@RunWith(RobolectricTestRunner.class)
public class MainFlowListTest extends AppTestCase {

    @Test
    public void sideMenuShowsTheAccountOpensItsScreensAndLogsOut() {
        // Opening the menu shows the account name once it has loaded. Each menu entry opens its
        // screen and closes the menu, and logging out stops push, opens login and finishes home.
        HomeMainActivity home = home("demo", "123456").get();
        home.findViewById(R.id.main_title_button_left).performClick();
        idle(0);
        assertTrue(home.getSlidingMenu().isMenuShowing());
        awaitText(home, R.id.LeftMenu_Name, "Demo Logistics");

        // The account header and the personal center entry both open PersonalCenterActivity, which
        // is why that class appears twice in the expected list.
        int[] entries = {R.id.LeftMenu_UserLinearLayout, R.id.PersonalCenter_RelativeLayout,
                R.id.ServiceProvider_RelativeLayout, R.id.Help_RelativeLayout, R.id.FavorableComment_RelativeLayout,
                R.id.Explanation_RelativeLayout, R.id.About_RelativeLayout, R.id.Setting_RelativeLayout};
        assertEachOpens(home, home.getWindow().getDecorView(), entries, PersonalCenterActivity.class,
                PersonalCenterActivity.class, ServiceProviderActivity.class, HelpActivity.class,
                FavorableCommentActivity.class, ExplanationActivity.class, AboutActivity.class, SettingActivity.class);
        assertFalse(home.getSlidingMenu().isMenuShowing());

        // Push is on after login, so the switch to off can only come from the logout click.
        assertTrue(PushClient.isPushOn());
        home.findViewById(R.id.DropOut_RelativeLayout).performClick();
        assertFalse(PushClient.isPushOn());
        assertOpened(home, LoginActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void deviceListGroupsFiltersSearchesRefreshesAndOpensTheMapOnADevice() throws InterruptedException {
        ActivityController<HomeMainActivity> controller = home("demo", "123456");
        HomeMainActivity home = controller.get();
        home.findViewById(R.id.main_title_button_right).performClick();
        ExpandableListView list = deviceList(home);
        String spare = string(R.string.DeviceList_DefaultGroup);
        assertEquals(Arrays.asList("Cars(3)", "Trucks(2)", spare + "(1)"), groups(list));
        home.findViewById(R.id.Online_LinearLayout).performClick();
        assertEquals(Arrays.asList("Cars(2)", "Trucks(1)", spare + "(0)"), groups(list));
        home.findViewById(R.id.Offline_LinearLayout).performClick();
        assertEquals(Arrays.asList("Cars(1)", "Trucks(1)", spare + "(1)"), groups(list));
        home.findViewById(R.id.All_LinearLayout).performClick();
        // The All tab reloads from the platform instead of reusing the held groups, so the wait is
        // for a new group object at position 0.
        Object cached = list.getExpandableListAdapter().getGroup(0);
        idleUntil(() -> list.getExpandableListAdapter().getGroup(0) != cached);   // loaded again
        assertEquals(Arrays.asList("Cars(3)", "Trucks(2)", spare + "(1)"), groups(list));

        ((EditText) home.findViewById(R.id.Devicelisthost_SearchEditText)).setText("bike");
        idleUntil(() -> groups(list).size() == 1);
        assertEquals(Arrays.asList("Cars(1)"), groups(list));
        assertEquals("E-Bike 03", child(list, 0, 0));
        PullToRefreshExpandableListView pull = home.findViewById(R.id.pull_refresh_expandable_list);
        drag(pull, 10, 400, 10);
        idleUntil(() -> groups(list).size() == 3);
        assertEquals("bike", text(home, R.id.Devicelisthost_SearchEditText));
        assertEquals("Sedan 01", child(list, 0, 0));

        // Overlapping loads: clearing the box loads every device, and a search tapped before that
        // load is shown fails; each load shows its own result.
        EditText search = home.findViewById(R.id.Devicelisthost_SearchEditText);
        // The test fills the search box again to start from the filtered list, then clears it,
        // which starts a full load.
        search.setText("bike");
        idleUntil(() -> groups(list).size() == 1);
        search.setText("");
        // The background load has time to finish, but its result is posted to the main looper,
        // which does not run while the test sleeps.
        Thread.sleep(500);   // loaded, not yet shown
        platform.setUnreachable(true);
        // The search is tapped while the full load is still waiting to be shown, with the platform
        // down, so it must fail with its own error.
        home.findViewById(R.id.Devicelisthost_Search).performClick();
        Thread.sleep(500);
        awaitToast(R.string.app_NetworkError);
        platform.setUnreachable(false);
        // Once the looper runs, the pending full load is shown, and the failed search leaves
        // nothing behind.
        idleUntil(() -> groups(list).size() == 3);
        assertEquals(Arrays.asList("Cars(3)", "Trucks(2)", spare + "(1)"), groups(list));

        platform.setUnreachable(true);
        // A pull down with the platform down shows refreshing, stops after the error, and keeps
        // the three groups already shown.
        drag(pull, 10, 400, 10);
        assertTrue(pull.isRefreshing());
        idleUntil(() -> !pull.isRefreshing());
        assertEquals(string(R.string.app_NetworkError), toast());
        assertEquals(3, groups(list).size());
        platform.setUnreachable(false);

        // The child at group 0, position 2 is E-Bike 03. The test converts it to a flat list
        // position and clicks it, which starts the map home for that device.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0);
        Intent intent = next(home);
        // The list's home is paused before the map opens, as it would be when covered.
        controller.pause();
        HomeMainActivity map = open(HomeMainActivity.class, intent);
        startRequestedServices();
        awaitText(map, R.id.Home_DeviceName, "E-Bike 03");
        // E-Bike 03 is the third of the six markers, index 2, and its info window is shown on
        // opening.
        assertTrue(map(map).getMarkers().get(2).isInfoWindowShown());
    }

    @Test
    public void listHomeDisplayChosenInSettingsShowsTheListOnTheMapHome() {
        // This test builds the controller itself instead of calling home(), so that
        // chooseHomeDisplay can drive it after setup.
        ActivityController<HomeMainActivity> controller =
                Robolectric.buildActivity(HomeMainActivity.class, login("demo", "123456")).setup();
        HomeMainActivity home = controller.get();
        // With List chosen in settings, the home's content shows the same three groups it would
        // show after the title button.
        chooseHomeDisplay(controller, R.id.List_TextView);
        assertEquals(Arrays.asList("Cars(3)", "Trucks(2)", string(R.string.DeviceList_DefaultGroup) + "(1)"),
                groups(deviceList(home)));
    }

    @Test
    public void aDevicesMenuOpensItsFunctionsForThatDevice() {
        HomeMainActivity home = home("demo", "123456").get();
        home.findViewById(R.id.main_title_button_right).performClick();
        ExpandableListView list = deviceList(home);
        home.findViewById(R.id.main_title_button_right2).performClick();
        assertOpened(home, AlarmListActivity.class);
        assertEquals("UserMessage", prefs().getString("AlarmListFromMark", ""));

        // Child (0,1) is SUV 02, device 102. Opening its menu stores its id in the preferences,
        // where the function screens read it.
        View row = list.getExpandableListAdapter().getChildView(0, 1, false, null, list);
        row.findViewById(R.id.deviceMenu).performClick();
        View popup = popup();
        assertEquals("SUV 02", text(popup, R.id.Function_DeviceName));
        assertEquals(102, prefs().getInt("DeviceID", -1));
        int[] entries = {R.id.Info_LinearLayout, R.id.Tracking_LinearLayout, R.id.History_LinearLayout,
                R.id.Fence_LinearLayout, R.id.Alarm_LinearLayout, R.id.Setting_LinearLayout};
        assertEachOpens(home, popup, entries, DeviceDetailsActivity.class, TrackingActivity.class,
                HistoryActivity.class, GeoFenceListActivity.class, AlarmListActivity.class, HtmlCommandListActivity.class);
        // The popup's alarm entry overwrote the mark, so the alarm list now loads only this
        // device's alarms.
        assertEquals("DeviceMessage", prefs().getString("AlarmListFromMark", ""));
    }

    @Test
    public void accountsSwitchToASubAccountAndOpenItsMap() {
        ActivityController<HomeMainActivity> controller = home("demo", "123456");
        HomeMainActivity home = controller.get();
        home.findViewById(R.id.main_title_button_right).performClick();
        deviceList(home);
        assertEquals("Demo Logistics", text(home, R.id.Packet_Name));
        home.findViewById(R.id.Packet_RelativeLayout).performClick();
        Intent intent = next(home);
        controller.pause();
        PacketActivity accounts = open(PacketActivity.class, intent);
        ListView rows = accounts.findViewById(R.id.Packet_ListView);
        assertEquals(1, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Demo Logistics", text(first, R.id.Packet_Name));
        // The arrow shows that the account has sub-accounts.
        assertEquals(View.VISIBLE, first.findViewById(R.id.Packet_ImageView).getVisibility());

        first.findViewById(R.id.Packet_ImageView).performClick();
        PacketActivity subAccounts = open(PacketActivity.class, next(accounts));
        ListView subRows = subAccounts.findViewById(R.id.Packet_ListView);
        idleUntil(() -> subRows.getAdapter().getCount() > 0);
        // The top account's row, with its arrow visible, is passed as the convertView. The adapter
        // must reset the arrow to GONE for a sub-account without children instead of keeping the
        // recycled state.
        View fleet = subRows.getAdapter().getView(0, first, subRows);   // a recycled row
        assertEquals("Demo Fleet South", text(fleet, R.id.Packet_Name));
        assertEquals(View.GONE, fleet.findViewById(R.id.Packet_ImageView).getVisibility());   // no sub-accounts

        subRows.performItemClick(fleet, 0, 0);
        Intent next = next(subAccounts);
        // After the switch, UserID becomes 3 and Access_Token differs from FirstAccess_Token,
        // which holds the first login's token.
        assertEquals(3, prefs().getInt("UserID", -1));
        assertNotEquals(prefs().getString("FirstAccess_Token", ""), prefs().getString("Access_Token", ""));
        assertTrue(PushClient.isPushOn());
        // The push alias follows the user id as a string, so push now reaches the sub-account.
        assertEquals("3", PushClient.getAlias());
        HomeMainActivity fleetHome = open(HomeMainActivity.class, next);
        startRequestedServices();
        awaitText(fleetHome, R.id.Home_DeviceName, "Van 301");
    }

    @Test
    public void listTabsAfterAFailedLoadShowNoDevicesUntilALoadComes() {
        HomeMainActivity home = home("demo", "123456").get();
        platform.setUnreachable(true);
        home.findViewById(R.id.main_title_button_right).performClick();
        awaitToast(R.string.app_NetworkError);
        ExpandableListView list = ((PullToRefreshExpandableListView) home.findViewById(R.id.pull_refresh_expandable_list))
                .getRefreshableView();
        home.findViewById(R.id.Online_LinearLayout).performClick();
        home.findViewById(R.id.Offline_LinearLayout).performClick();
        assertEquals(0, groups(list).size());
        platform.setUnreachable(false);
        home.findViewById(R.id.All_LinearLayout).performClick();
        idleUntil(() -> groups(list).size() == 3);
        assertEquals(3, groups(list).size());
    }

    @Test
    public void theListAndTheSideMenuRecreatedByTheSystemStillWorkTheMenu() {
        ActivityController<HomeMainActivity> controller = home("demo", "123456");
        controller.get().findViewById(R.id.main_title_button_right).performClick();
        deviceList(controller.get());
        controller.recreate();
        HomeMainActivity home = controller.get();
        FragmentManager fragments = home.getSupportFragmentManager();
        // The fragment in the content frame is the list restored by the recreate, so its title
        // button belongs to the restored view.
        Fragment deviceList = fragments.findFragmentById(R.id.content_frame);   // restored after the rotation
        deviceList.getView().findViewById(R.id.main_title_button_left).performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());

        // The side menu as the system recreates it, with the no-argument constructor.
        Fragment menu = fragments.getFragmentFactory().instantiate(home.getClassLoader(), LeftMenuFragment.class.getName());
        fragments.beginTransaction().replace(R.id.menu_frame, menu).commitNow();
        menu.getView().findViewById(R.id.Help_RelativeLayout).performClick();
        assertOpened(home, HelpActivity.class);
        assertFalse(home.getSlidingMenu().isMenuShowing());
        menu.getView().findViewById(R.id.DropOut_RelativeLayout).performClick();
        assertOpened(home, LoginActivity.class);
        assertTrue(home.isFinishing());
    }

    // ------------------------------------------------------------------------------ helpers

    /** The grouped list shown in the map home, once its first load has come. */
    private static ExpandableListView deviceList(HomeMainActivity home) {
        // idle(0) first runs the pending fragment switch, so the pull view is in the layout before
        // it is looked up.
        idle(0);
        PullToRefreshExpandableListView pull = home.findViewById(R.id.pull_refresh_expandable_list);
        ExpandableListView list = pull.getRefreshableView();
        // The list is returned only once the first load has produced groups, so callers can read
        // rows without waiting.
        idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        return list;
    }

    /** Each group row's text, as the list's adapter draws it. */
    private static List<String> groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // A group row's text is its name followed by its device count in brackets, for example
            // Cars(3).
            groups.add(text(adapter.getGroupView(i, false, null, list), R.id.groupName));
        }
        return groups;
    }

    private static String child(ExpandableListView list, int group, int child) {
        // The child row is drawn fresh, so its deviceName text comes from the adapter's current
        // data.
        return text(list.getExpandableListAdapter().getChildView(group, child, false, null, list), R.id.deviceName);
    }
}
