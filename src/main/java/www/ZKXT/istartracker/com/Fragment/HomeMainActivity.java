/*
 * Shows the user's tracked devices as markers on a Google map, with a sliding side menu, a title
 * bar, a status panel for the selected device and a row of shortcuts that open other screens.
 * While the activity is resumed it registers a broadcast receiver and starts TimeIntervalService,
 * and each tick it receives can launch AsyncDeviceListForMap. That task's reply replaces
 * deviceList, and then DrawableCarInformation and selectCar redraw the markers, fill the panel and
 * ask AddressDAL for a point that showAddress turns into an address with a geocode request. The
 * selected device is kept as selectorPosition, an index shared by deviceList, latLngList and
 * markList, and it is also written into the "globalVariablesp" preferences under keys such as
 * DeviceID and SelectId. isMapZoom chooses between fitting every device on screen and centring on
 * one device with its info window; onPause and onDestroy stop the service, unregister the receiver
 * and cancel the current load.
 */
package www.ZKXT.istartracker.com.Fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import www.ZKXT.istartracker.com.Activity.AlarmListActivity;
import www.ZKXT.istartracker.com.Activity.DeviceDetailsActivity;
import www.ZKXT.istartracker.com.Activity.GeoFenceListActivity;
import www.ZKXT.istartracker.com.Activity.HistoryActivity;
import www.ZKXT.istartracker.com.Activity.HtmlCommandListActivity;
import www.ZKXT.istartracker.com.Activity.StrokeWebViewActivity;
import www.ZKXT.istartracker.com.Activity.TrackingActivity;
import www.ZKXT.istartracker.com.Logic.AddressDAL;
import www.ZKXT.istartracker.com.Logic.DeviceListForMapDAL;
import www.ZKXT.istartracker.com.Model.DeviceListForMapModel;
import www.ZKXT.istartracker.com.Model.DeviceListModel;
import www.ZKXT.istartracker.com.Model.GetAddressByLatLngRequestModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.TimeIntervalService;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 地图主页
 */
public class HomeMainActivity extends SlidingFragmentActivity implements OnMapReadyCallback {

    boolean isFirstLoc = true;// 是否首次定位

    /**
     * Message code that the geocoding thread sends to handler. handleMessage acts only on this
     * code and ignores any other.
     */
    private static final int SHOW_LOCATION = 0;

    private Context context;
    /**
     * Private preferences file. onCreate reads the session values UserID and Access_Token from it,
     * and every change of selection writes the selected device's fields into it. It also carries
     * flags this class reads and resets, such as ExpandableListView, IsPolymerization,
     * IsHomeDisplays and IsFullScreen.
     */
    private SharedPreferences globalVariablesp;

    /**
     * Request model built once in onCreate and sent unchanged by every load. When the preferences
     * lack the values, UserId is -1 and Token is empty.
     */
    private DeviceListForMapModel deviceListForMapModel;
    /**
     * Holds only the most recently started load, because each tick replaces it. Cancelling from
     * the dialog or from stopTimeIntervalService therefore reaches only that latest task.
     */
    private AsyncDeviceListForMap asyncDeviceListForMap;
    /**
     * Cleared and refilled in place by each successful load. Its indices line up with latLngList,
     * which every draw rebuilds, and with markList, which is rebuilt only by a single-car draw.
     */
    private List<DeviceListModel> deviceList;

    /**
     * Markers in deviceList order. Only a draw with isMapZoom false clears and refills this list,
     * so after fit-all draws it still holds the markers of the last single-car draw.
     */
    private List<Marker> markList;
    /**
     * The parsed position of every device, rebuilt on every draw in both modes. Marker clicks are
     * matched against it, and setMapZoom builds its bounds from it.
     */
    private List<LatLng> latLngList;

    /**
     * Last address text. The geocoding thread writes it, and handler writes it again on the main
     * thread before showing it.
     */
    private String LocationAddress = "";
    /**
     * Follows the camera zoom only once isFirst is false, and the buttons that move the camera
     * also set it.
     */
    private float zoomlevel = 15;
    /**
     * -1 means nothing is selected yet. In that case the next successful load picks index 0. Any
     * other value is an index into deviceList that loads re-resolve through SelectId.
     */
    private Integer selectorPosition = -1;
    /**
     * Re-read from IsPolymerization on each resume and set false when selectCar runs in fit-all
     * mode. Until then, camera changes leave zoomlevel alone.
     */
    private boolean isFirst = true; // 是否是第一次地图放大
    /**
     * True while the title bar and the shortcut row are visible, so the next qualifying long press
     * hides them; the press after that shows them again.
     */
    private boolean isFitstLognTouch = true;//第一按
    /**
     * Set true in onResume and never reset in this class. After the first resume, every tick
     * therefore reloads, not only the ticks that find an empty list.
     */
    private boolean isOnResume = false;

    /**
     * True selects fit-all mode: the map and markList are kept, no markers are added, and the
     * camera fits every position. False selects single-car mode: the map is cleared and redrawn,
     * and the camera centres on the selected device.
     */
    private boolean isMapZoom = false;

    /**
     * Set by any draw made in fit-all mode. The next OnCar or NextCar press then redraws all
     * markers instead of reading a position from markList, whose contents may not match the
     * current list.
     */
    private boolean isFirstCarTouch = false;

    /**
     * The first centring on a car moves the camera at once; every later one animates.
     */
    private boolean isFirstShow = true;

    //***************************************CarInformationPopupWindow,点标记信息显示部分***********************************************************
    static boolean showPopupWindow;
    /**
     * One inflated view that the info window adapter returns for every marker. setInfoWindow fills
     * it with the selected device's name and last communication time before the window is shown.
     */
    private ViewGroup CarInformationPopupWindow; // 车辆信息展示
    private TextView CarNo_TextView; // 车辆编号
    private TextView LocationTime_TextView; // 最后一次定位时间
    private ImageView Track_ImageView; // 跟踪
    //*****************************************************************************

    private ImageView OnCar; // 下一辆车
    /**
     * Steps the selection backward, wrapping from the first device to the last; OnCar steps
     * forward.
     */
    private ImageView NextCar; // 上一辆车

    private TextView Home_DeviceName; // 设备名称
    private TextView Home_Address; // 逆向地址
    private TextView OfflineTime_TextView; // 离线时间
    private TextView Status_TextView;
    private TextView OilAndElectricity_TextView; // 油量和电的剩余

    /**
     * The long-press fullscreen toggle hides and shows this shortcut row together with the title
     * bar.
     */
    private LinearLayout Home_LinearLayout; // 车辆功能菜单
    private LinearLayout Tracking_LinearLayout; // 跟踪
    private LinearLayout History_LinearLayout; // 历史轨迹
    private LinearLayout Stroke_LinearLayout; // 行程
    private LinearLayout Fence_LinearLayout; // 围栏
    private LinearLayout Alarm_LinearLayout; // 车辆报警
    private LinearLayout Setting_LinearLayout; // 设置命令

    /**
     * When checked, it collapses the address line and the bottom layout; when unchecked, it shows
     * them again.
     */
    private CheckBox Home_Down; // 展开 | 折叠车辆功能
    private LinearLayout Bottom_LinearLayout; // 底部布局

    /**
     * After a single-car draw this holds the marker of the last device in the list, not
     * necessarily the selected one. The map click listener hides this marker's window.
     */
    private Marker carMarker; // 最近添加的车辆标记

    //在使用时动态初始化
    private LatLng selectorCarLatLng; //当前设备位置

    /**
     * Null until onMapReady. The views are also bound only there, through getView.
     */
    private GoogleMap mMap;
//************************************************定位定时开启服务BEGIN************************************************

    private Dialog progressDialog; // 提示框：加载中

    /**
     * Built anew on each registration with the one action string that the receiver also checks.
     */
    private IntentFilter intentFilter;
    /**
     * Created once in onCreate and registered and unregistered as a pair through mReceiverTag.
     */
    private TimeIntervalReceiver timeIntervalReceiver; // 注册定时广播接收器
    /**
     * Carries the extra "TimeInterval" in milliseconds, taken from MonitorRefreshTime in seconds.
     * With the default of 10, the extra is 10000.
     */
    private Intent TimeIntervalIntent; // 时间间隔定位服务间隔

    /**
     * Guards the register and unregister pair, so repeated resumes do not register twice and the
     * stop in both onPause and onDestroy does not unregister twice. Unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    private boolean mReceiverTag = false;   //广播接收器标志

    /**
     * The title bar that the fullscreen long press hides.
     */
    private View Title_layout;
    private ImageView main_title_button_left;
    private TextView main_title_textview_left;
    private ImageView main_title_button_right;
    private ImageView main_title_button_right2;
    private ImageView main_title_button_right3;

    /**
     * Replaced by a new LeftMenuFragment each time the left title button is pressed.
     */
    private Fragment menuFragment;
    /**
     * Non-null while the device list fragment replaces the map content. onResume checks it to
     * decide whether there is a list to remove before it puts mapLayout back.
     */
    private Fragment currentFragment;//当前打开的fragment
    /**
     * Captured in onCreate right after the map layout is set. onResume can then restore that same
     * view tree, with the views and the map that getView bound, after the list view was shown.
     */
    private View mapLayout; // 地图布局，列表关闭时放回

    /**
     * Inner class, so the receiver can reach deviceList, isOnResume and the load task of this
     * activity. It is registered only between startTimeIntervalService and
     * stopTimeIntervalService.
     */
    public class TimeIntervalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action must match the filter built in registerExitReceiver, the action constant
            // plus the package name, or no tick from TimeIntervalService reaches this receiver.
            if (intent.getAction().equals(Constant.TimeIntervalService_Action + new ToolsClass().GetPackageName(context))) {
                // An empty list means no load has succeeded yet, or the last reply was empty. This
                // branch is the only one that shows the loading dialog.
                if (deviceList.size() == 0) {
                    asyncDeviceListForMap = new AsyncDeviceListForMap();
                    // Each load runs on a new cached thread pool. Loads started by successive
                    // ticks can therefore overlap instead of waiting in the default serial queue.
                    asyncDeviceListForMap.executeOnExecutor(Executors.newCachedThreadPool());
                    progressDialog.show();
                } else if (isOnResume) {
                    asyncDeviceListForMap = new AsyncDeviceListForMap();
                    asyncDeviceListForMap.executeOnExecutor(Executors.newCachedThreadPool());
                }
            }
        }
    }
    //************************************************定位定时开启服务END************************************************

    /**
     * 网络请求
     */
    class AsyncDeviceListForMap extends AsyncTask<String, String, String> {

        /**
         * Each run has its own DAL, so onPostExecute reads returnState and the device list of
         * this run's reply even when another tick's run overlaps it.
         */
        private DeviceListForMapDAL deviceListForMapDAL = new DeviceListForMapDAL();

        /**
         * Runs on a worker thread and blocks on the request. The string it returns is checked in
         * onPostExecute, where "NetworkError" marks a failed connection.
         */
        @Override
        protected String doInBackground(String... params) {
            return deviceListForMapDAL.DeviceListForMap(deviceListForMapModel);
        }

        /**
         * Runs on the main thread, so it may touch deviceList, the preferences and the map
         * directly.
         */
        @Override
        protected void onPostExecute(String result) {
            // The load is over, whatever it gave, so the loading dialog closes here.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A reply whose state is not State_0 ends here silently, with the old list and the old
            // markers left in place.
            if (!"NetworkError".equals(result)) {
                if (deviceListForMapDAL.returnState() == Constant.State_0) { // 通信返回正确数据
                    try {
                        // The list is replaced before the size check. An empty reply therefore
                        // empties deviceList without redrawing, and the next tick takes the
                        // first-load branch that shows the dialog.
                        deviceList.clear();
                        deviceList.addAll(deviceListForMapDAL.returnDeviceListReturnModel().DeviceList);
                        if (deviceListForMapDAL.returnDeviceListReturnModel().DeviceList.size() == 0) {
                            return;
                        }
                        try {
                            // Selection is chosen in this order. If the flag is set, the device
                            // whose Id equals SelectId is used. Otherwise, if a device was already
                            // selected, the same Id is looked up again. Otherwise the first device
                            // is taken.
                            boolean isExpandableListView = globalVariablesp.getBoolean("ExpandableListView", false);
                            if (isExpandableListView) {//左侧车辆列表有产生数据
                                isMapZoom = false;
                                // The flag is cleared at once, so a selection handed over from the
                                // side list applies to one load only.
                                globalVariablesp.edit().putBoolean("ExpandableListView", false).commit();
                                for (int i = 0; i < deviceList.size(); i++) {
                                    // SelectId defaults to 0. When no Id matches, selectorPosition
                                    // keeps its previous value, including -1.
                                    if (globalVariablesp.getInt("SelectId", 0) == deviceList.get(i).Id) {
                                        Log.i("ExpandableListView", "SelectId=" + globalVariablesp.getInt("SelectId", 0) + ",i=" + i);
                                        selectorPosition = i;
                                        // Writes the newly selected device's fields back to the
                                        // preferences, so the stored selection matches the fresh
                                        // list.
                                        globalVariablesp.edit()
                                                .putInt("DeviceID", deviceList.get(selectorPosition).Id) // 设备ID
                                                .putInt("Status", deviceList.get(selectorPosition).Status) // 设备状态
                                                .putString("DeviceName", deviceList.get(selectorPosition).Name) // 设备名称
                                                .putString("Latitude", deviceList.get(selectorPosition).Latitude) // 纬度
                                                .putString("Longitude", deviceList.get(selectorPosition).Longitude) // 经度
                                                .putInt("DeviceModel", deviceList.get(selectorPosition).Model) // 设备类型
                                                .putInt("SelectId", deviceList.get(selectorPosition).Id) // 选中 id
                                                .putString("SerialNumber", deviceList.get(selectorPosition).SerialNumber) // 序列号
                                                .commit();
                                    }
                                }
                            } else {
                                // The index is looked up again by Id because the order can change
                                // between loads. For example, if the selected Id now sits at index
                                // 3, selectorPosition becomes 3 even if it was 1 before.
                                if (selectorPosition != -1) {//默认选中车辆，等同
                                    for (int i = 0; i < deviceList.size(); i++) {
                                        if (globalVariablesp.getInt("SelectId", 0) == deviceList.get(i).Id) {
                                            Log.i("SelectId", "SelectId=" + globalVariablesp.getInt("SelectId", 0) + ",i=" + i);
                                            selectorPosition = i;
                                            globalVariablesp.edit()
                                                    .putInt("DeviceID", deviceList.get(selectorPosition).Id) // 设备ID
                                                    .putInt("Status", deviceList.get(selectorPosition).Status) // 设备状态
                                                    .putString("DeviceName", deviceList.get(selectorPosition).Name) // 设备名称
                                                    .putString("Latitude", deviceList.get(selectorPosition).Latitude) // 纬度
                                                    .putString("Longitude", deviceList.get(selectorPosition).Longitude) // 经度
                                                    .putInt("DeviceModel", deviceList.get(selectorPosition).Model) // 设备类型
                                                    .putInt("SelectId", deviceList.get(selectorPosition).Id) // 选中 id
                                                    .putString("SerialNumber", deviceList.get(selectorPosition).SerialNumber) // 序列号
                                                    .commit();
                                        }
                                    }
                                } else {
                                    // First load with nothing selected: the first device in the
                                    // reply becomes the selection.
                                    selectorPosition = 0;
                                    globalVariablesp.edit()
                                            .putInt("DeviceID", deviceList.get(selectorPosition).Id) // 设备ID
                                            .putInt("Status", deviceList.get(selectorPosition).Status) // 设备状态
                                            .putString("DeviceName", deviceList.get(selectorPosition).Name) // 设备名称
                                            .putString("Latitude", deviceList.get(selectorPosition).Latitude) // 纬度
                                            .putString("Longitude", deviceList.get(selectorPosition).Longitude) // 经度
                                            .putInt("DeviceModel", deviceList.get(selectorPosition).Model) // 设备类型
                                            .putInt("SelectId", deviceList.get(selectorPosition).Id) // 选中 id
                                            .putString("SerialNumber", deviceList.get(selectorPosition).SerialNumber) // 序列号
                                            .commit();
                                    Log.i("SelectId0000", "SelectId=" + globalVariablesp.getInt("SelectId", 0));
                                }

                            }
                            Log.i("AsyncDeviceListForMap", "SelectId=" + globalVariablesp.getInt("SelectId", 0));



                            // Redraws the markers and the panel from the new list and the resolved
                            // selection.
                            DrawableCarInformation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }



                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // On a network error the previous list and markers stay, and only a short toast
                // appears.
                Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 回调更新地址
     */
    protected void showAddress(LatLng result) {
        // Called from the AddressDAL callback with a point; the address text shown comes from a
        // separate geocode request for that point.
        double LatD = result.latitude;
        double LngD = result.longitude;
        // A position of 0,0 counts as no location: the address is blanked, the dialog
        // dismissed and no lookup runs.
        if (LatD == 0 && LngD == 0) {


            Home_Address.setText("");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }
        // The HTTP call runs on its own thread, because Android forbids network access on the main
        // thread. The result returns through handler.
        new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                try {
                    StringBuffer buf = new StringBuffer();

                    // The request URL takes the form Geocode_URL?latlng=lat,lng&key=..., with the
                    // latitude and longitude appended as plain doubles.
                    buf.append(Constant.Geocode_URL + "?latlng=");
                    buf.append(result.latitude).append(",")
                            .append(result.longitude);
                    buf.append("&key=YOUR_GOOGLE_MAPS_API_KEY");

                    // Logs the URL only up to the key parameter.
                    Log.e("请求地址", "=====" + buf.substring(0, buf.indexOf("&key=")));

                    HttpGet httpGet = new HttpGet(buf.toString());
                    // 设置请求的语言
                    ToolsClass toolsClass = new ToolsClass();
                    // Accept-Language is set from the app's language so the service returns the
                    // address text in that language.
                    String language = toolsClass.GetLanguage();
                    httpGet.addHeader("Accept-Language", language);
                    HttpResponse response = client.execute(httpGet);

                    Log.e("地址", "------" + response.toString());

                    int stateCode = response.getStatusLine().getStatusCode();

                    // Any status other than 200 blanks the address through the same message path.
                    if (stateCode == 200) {
                        HttpEntity entity = response.getEntity();

                        String Json = EntityUtils.toString(entity,
                                "utf-8");
                        JSONObject obj = new JSONObject(Json);
                        // Only the first entry of results is used. When results is empty, no
                        // message is sent and the previous address stays on screen.
                        JSONArray array = obj.getJSONArray("results");

                        if (array.length() > 0) {
                            JSONObject address = array.getJSONObject(0);
                            LocationAddress = address.getString("formatted_address");

                            String resultaddress = address.getString("formatted_address");
                            // The text is handed to handler because views may only be changed on
                            // the main thread.
                            Message msg = new Message();
                            msg.what = SHOW_LOCATION;
                            msg.obj = resultaddress;

                            handler.sendMessage(msg);

                            new Runnable() {
                                @Override
                                public void run() {
                                    Home_Address.setText(LocationAddress);

                                    Log.e("地址", "--------" + Home_Address.toString());
                                }
                            };
                        }
                    } else {
                        // A non-200 reply sends an empty string, which clears the address view.
                        handler.obtainMessage(SHOW_LOCATION, "").sendToTarget();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    // A failed lookup blanks the address rather than leave the previous car's.
                    handler.obtainMessage(SHOW_LOCATION, "").sendToTarget();
                } finally {
                    // Each lookup creates its own client, so its connection manager is shut down
                    // whatever the outcome.
                    client.getConnectionManager().shutdown();
                }
            }
        }.start();
        // Runs right after the thread starts, so the dialog closes without waiting for the
        // address.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper
     * and handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == SHOW_LOCATION) {

                // Stores the text for later reads before showing it. An empty string clears the
                // view.
                LocationAddress = (String) msg.obj;

                Home_Address.setText(LocationAddress);
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view must be set before getSlidingMenu().getContent() is read and before the
        // map fragment is looked up by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_main);
        // Keeps the map content view so that onResume can put it back after it has been swapped
        // for the list layout.
        mapLayout = getSlidingMenu().getContent();
        // Makes the navigation bar translucent, so the layout draws under it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        context = this;
        // Every read and write of session and selection values in this class goes through this one
        // file.
        globalVariablesp = context.getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);

        // 初始化设备信息中car要求数据
        deviceListForMapModel = new DeviceListForMapModel();
        // An initial task exists so that the dialog's cancel listener and stopTimeIntervalService
        // have a target before the first tick.
        asyncDeviceListForMap = new AsyncDeviceListForMap();
        deviceList = new ArrayList<DeviceListModel>();
        // Missing preferences give UserId -1 and an empty token. The request is still sent with
        // these values.
        deviceListForMapModel.UserId = globalVariablesp.getInt("UserID", -1);
        deviceListForMapModel.Keyword = "";
        deviceListForMapModel.Token = globalVariablesp.getString("Access_Token", "");
        deviceListForMapModel.MapType = Constant.MapType;
        /**
         * 设置请求的语言
         */
        deviceListForMapModel.Language = new ToolsClass().GetLanguage();

        // Both lists start empty and stay the same objects for the activity's life; draws only
        // clear and refill them.
        markList = new ArrayList<Marker>();
        latLngList = new ArrayList<LatLng>();

        //定位定时开启服务
        timeIntervalReceiver = new TimeIntervalReceiver();
        TimeIntervalIntent = new Intent(context, TimeIntervalService.class);
        // Example: MonitorRefreshTime 30 gives 30000. With no stored value, 10 gives 10000.
        TimeIntervalIntent.putExtra("TimeInterval", globalVariablesp.getInt("MonitorRefreshTime", 10) * 1000);
        //显示数据加载提示
        ToolsClass toolsClass = new ToolsClass();
        progressDialog = toolsClass.createLoadingDialog(context, getResources().getString(R.string.app_Loding));
        // When Back dismisses the dialog, the current load is cancelled with interruption. A
        // cancelled AsyncTask calls onCancelled instead of onPostExecute, so that load's reply
        // never reaches the map.
        progressDialog.setCancelable(true); // 设置是否可以通过点击Back键取消
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() { // 监听Dialog消失事件
            @Override
            public void onCancel(DialogInterface dialog) {
                asyncDeviceListForMap.cancel(true);
            }
        });

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // 侧滑菜单
        setBehindContentView(R.layout.menu_frame);
        // The side menu fragment gets this activity in its constructor. The left title button
        // builds a new one in the same way each time it is pressed.
        menuFragment = new LeftMenuFragment(this);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame, menuFragment)
                .commit();

        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        // The same menu settings are applied again whenever the menu fragment or the content is
        // replaced. The fade is 0.35, and TOUCHMODE_MARGIN opens the menu only by a drag from the
        // edge margin.
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Views and listeners are bound here, once the map exists. Code that touches the panel or
        // the map depends on this callback having run.
        getView();
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false); //地图上的加减号关掉
        // getInfoWindow returns the shared popup view for every marker, so it replaces the whole
        // default window frame; getInfoContents is not used once getInfoWindow returns a view.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return CarInformationPopupWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // 监听器展开 | 收起信息窗口
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng arg0) {
                // A tap on the map hides the window of carMarker. The XOR with true can only run
                // when the flag is true, so it always leaves the flag false.
                if (showPopupWindow) {
                    carMarker.hideInfoWindow();
                    showPopupWindow ^= true; // 按位异或
                }
            }
        });

        // 长按切换全屏显示
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // Long press does nothing unless the IsFullScreen preference is true.
                if (globalVariablesp.getBoolean("IsFullScreen", false)) {
                    if (isFitstLognTouch) {
                        isFitstLognTouch = false;
                        Title_layout.setVisibility(View.GONE);
                        Home_LinearLayout.setVisibility(View.GONE);
                    } else {
                        isFitstLognTouch = true;
                        Title_layout.setVisibility(View.VISIBLE);
                        Home_LinearLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        //**********************************************************************************

        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Zoom changes are ignored until isFirst turns false, which happens when selectCar
                // runs in fit-all mode.
                if (isFirst == false) {
                    zoomlevel = cameraPosition.zoom;
                }

            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker arg0) {
                // Tapping the info window opens the details screen. The current selection has
                // already been written to the preferences.
                ToolsClass.startNewAcyivity(context, DeviceDetailsActivity.class);
            }
        });

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Every device is checked, so when several share a position, the last one wins.
                // When nothing matches, the old selection is used and written again below.
                for (int i = 0; i < deviceList.size(); i++) {
                    // Markers are matched to devices by exact equality with the positions the
                    // drawing parsed into latLngList, where a bad coordinate counts as 0. When cars
                    // share a position, the last match wins. When nothing matches,
                    // selectorPosition stays as it was.
                    if (marker.getPosition().latitude == latLngList.get(i).latitude
                            && marker.getPosition().longitude == latLngList.get(i).longitude) {
                        selectorCarLatLng = latLngList.get(i);
                        selectorPosition = i;
                    }
                }
                //将选中设备的信息（经纬度、设备ID、设备名称等）存入共享参数
                globalVariablesp.edit()
                        .putInt("DeviceID", deviceList.get(selectorPosition).Id) // 设备ID
                        .putInt("Status", deviceList.get(selectorPosition).Status) // 设备状态
                        .putString("DeviceName", deviceList.get(selectorPosition).Name) // 设备名称
                        .putString("Latitude", deviceList.get(selectorPosition).Latitude) // 纬度
                        .putString("Longitude", deviceList.get(selectorPosition).Longitude) // 经度
                        .putInt("DeviceModel", deviceList.get(selectorPosition).Model) // 设备类型
                        .putInt("SelectId", deviceList.get(selectorPosition).Id) // 选中 id
                        .putString("SerialNumber", deviceList.get(selectorPosition).SerialNumber) // 序列号
                        .commit();
                // Refreshes the panel, and in single-car mode it also moves the camera and opens
                // the info window. Returning false lets the map also run its default marker
                // behaviour.
                selectCar();

                return false;
            }
        });
    }

    /**
     * 初始化控件
     */
    public void getView() {
        /**
         * 页面标题布局模块
         */
        //绑定二级标题布局
        Title_layout = findViewById(R.id.Title_layout);

        //绑定标题栏左侧图标
        main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
        main_title_button_left.setVisibility(View.VISIBLE);
        main_title_button_left.setBackgroundResource(R.mipmap.title_menu);
        // Each press builds a new menu fragment and applies the menu settings again before toggle
        // opens or closes the menu.
        main_title_button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                menuFragment = new LeftMenuFragment(HomeMainActivity.this);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.menu_frame, menuFragment)
                        .commit();
                SlidingMenu sm = getSlidingMenu();
                sm.setShadowWidthRes(R.dimen.shadow_width);
                sm.setShadowDrawable(R.drawable.shadow);
                sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
                sm.setFadeDegree(0.35f);
                sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                toggle();
            }
        });

        //绑定二级标题文字
        main_title_textview_left = (TextView) findViewById(R.id.main_title_textview_left);
        main_title_textview_left.setVisibility(View.VISIBLE);
        main_title_textview_left.setText(context.getResources().getString(R.string.Home_Title));
        //绑定二级标题右侧图标button-列表
        main_title_button_right = (ImageView) findViewById(R.id.main_title_button_right);
        main_title_button_right.setVisibility(View.VISIBLE);
        main_title_button_right.setBackgroundResource(R.mipmap.title_list);
        // Replaces the whole content with content_frame and a DeviceListHostFragment. The map view
        // stays referenced by mapLayout until onResume puts it back.
        main_title_button_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                currentFragment = new DeviceListHostFragment(HomeMainActivity.this);
                setContentView(R.layout.content_frame);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, currentFragment)
                        .commit();
                 /* customize the SlidingMenu */
                SlidingMenu sm = getSlidingMenu();
                sm.setShadowWidthRes(R.dimen.shadow_width);
                sm.setShadowDrawable(R.drawable.shadow);
                sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
                sm.setFadeDegree(0.35f);
                sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            }
        });
        //绑定二级标题右侧图标button 警告/消息
        main_title_button_right2 = (ImageView) findViewById(R.id.main_title_button_right2);
        main_title_button_right2.setVisibility(View.VISIBLE);
        main_title_button_right2.setBackgroundResource(R.mipmap.title_alarm);
        main_title_button_right2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The same alarm screen is also opened from the vehicle shortcut. This key tells
                // the two apart: UserMessage here and DeviceMessage there.
                globalVariablesp.edit().putString("AlarmListFromMark", "UserMessage").commit();

                ToolsClass.startNewAcyivity(context, AlarmListActivity.class);
            }
        });
        //绑定二级标题右侧图标button-全部车在地图里面显示
        main_title_button_right3 = (ImageView) findViewById(R.id.main_title_button_right3);
        main_title_button_right3.setVisibility(View.VISIBLE);
        main_title_button_right3.setBackgroundResource(R.mipmap.title_all);
        main_title_button_right3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Flips between the two modes. Leaving fit-all mode redraws in single-car mode and
                // zooms to 21 on the selected car. Entering fit-all mode redraws with isMapZoom
                // true, so markers are kept and the camera fits all positions.
                if (isMapZoom) {
                    isMapZoom = false;
                    showPopupWindow = true;

                    DrawableCarInformation();

                    // Uses selectorCarLatLng from the draw just done. This animation starts after
                    // the zoom-16 animation from showCarInfoView, and a newer camera animation
                    // interrupts the running one, so zoom 21 is where the camera ends.
                    setZoom(21f);
                    zoomlevel = 21;
                } else {
                    isMapZoom = true;
                    DrawableCarInformation();
                }
            }
        });

        /**
         * 车辆信息界面
         */
        CarInformationPopupWindow = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.car_information_popuwindow_view, null);
        // These fields live in the popup view, not in the activity layout, so they are looked up
        // through the inflated view.
        CarNo_TextView = (TextView) CarInformationPopupWindow.findViewById(R.id.CarNo_TextView);//车牌号/序列号
        LocationTime_TextView = (TextView) CarInformationPopupWindow.findViewById(R.id.LocationTime_TextView);//最新定位时间
        Track_ImageView = (ImageView) CarInformationPopupWindow.findViewById(R.id.Track_ImageView);//追踪


        /**
         *位置导航信息界面
         */
        OnCar = (ImageView) findViewById(R.id.OnCar);
        // Steps forward and wraps. With three devices, index 2 goes to 0 and index 0 goes to 1.
        // From -1 the next index is 0, and a single device always stays at 0.
        OnCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                try {
                    isMapZoom = false;
                    if (deviceList.size() > 1) {
                        if (selectorPosition == deviceList.size() - 1) {
                            selectorPosition = 0;
                        } else {
                            selectorPosition = selectorPosition + 1;
                        }
                    } else {
                        selectorPosition = 0;
                    }
                    globalVariablesp.edit()
                            .putInt("DeviceID", deviceList.get(selectorPosition).Id) // 设备ID
                            .putInt("Status", deviceList.get(selectorPosition).Status) // 设备状态
                            .putString("DeviceName", deviceList.get(selectorPosition).Name) // 设备名称
                            .putString("Latitude", deviceList.get(selectorPosition).Latitude) // 纬度
                            .putString("Longitude", deviceList.get(selectorPosition).Longitude) // 经度
                            .putInt("DeviceModel", deviceList.get(selectorPosition).Model) // 设备类型
                            .putInt("SelectId", deviceList.get(selectorPosition).Id) // 选中 id
                            .putString("SerialNumber", deviceList.get(selectorPosition).SerialNumber) // 序列号
                            .commit();
                    Log.i("HomeMainFragment", "OnCar=" + selectorPosition + ",Latitude="
                            + deviceList.get(selectorPosition).Latitude + ",Longitude="
                            + deviceList.get(selectorPosition).Longitude + ",selectorCarLatLng=" + selectorCarLatLng);
                    // After a fit-all draw, markList may not match the list, so all markers are
                    // redrawn once in single-car mode. Later presses reuse the stored marker
                    // positions.
                    if (isFirstCarTouch) {
                        isFirstCarTouch = false;
                        // 由于DrawableCarInformation()中做了清除覆盖物，所以这里必须先实现这个代码，让车辆一一显示
                        DrawableCarInformation();
                    } else {
                        // Reads the position from the marker at the same index. This relies on
                        // markList and deviceList being in the same order and the same size; an
                        // out-of-range index throws and is caught below.
                        selectorCarLatLng = markList.get(selectorPosition).getPosition();
                        selectCar();
                    }
                    // The camera then animates to zoom 16 around the newly selected car, and the
                    // stored zoom is set to match.
                    setZoom(16f);
                    zoomlevel = 16f;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        NextCar = (ImageView) findViewById(R.id.NextCar);
        NextCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isMapZoom = false;
                try {

                    // Steps backward and wraps. With three devices, index 0 goes to 2 and index 2
                    // goes to 1. A single device stays at 0.
                    if (selectorPosition != 0) {
                        selectorPosition = selectorPosition - 1;
                    } else {
                        if (deviceList.size() > 1) {
                            selectorPosition = deviceList.size() - 1;
                        } else {
                            selectorPosition = 0;
                        }
                    }

                    globalVariablesp.edit()
                            .putInt("DeviceID", deviceList.get(selectorPosition).Id) // 设备ID
                            .putInt("Status", deviceList.get(selectorPosition).Status) // 设备状态
                            .putString("DeviceName", deviceList.get(selectorPosition).Name) // 设备名称
                            .putString("Latitude", deviceList.get(selectorPosition).Latitude) // 纬度
                            .putString("Longitude", deviceList.get(selectorPosition).Longitude) // 经度
                            .putInt("DeviceModel", deviceList.get(selectorPosition).Model) // 设备类型
                            .putInt("SelectId", deviceList.get(selectorPosition).Id) // 选中 id
                            .putString("SerialNumber", deviceList.get(selectorPosition).SerialNumber) // 序列号
                            .commit();
                    // Same reasoning as in OnCar: after a fit-all draw the markers are rebuilt
                    // once before stored positions are trusted.
                    if (isFirstCarTouch) {
                        // 由于DrawableCarInformation()中做了清除覆盖物，所以这里必须先实现这个代码，让车辆一一显示
                        DrawableCarInformation();
                        isFirstCarTouch = false;
                    } else {
                        selectorCarLatLng = markList.get(selectorPosition).getPosition();
                        selectCar();
                    }

                    setZoom(16f);
                    zoomlevel = 16f;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 设备信息界面
         */
        Home_DeviceName = (TextView) findViewById(R.id.Home_DeviceName);
        Home_Address = (TextView) findViewById(R.id.Home_Address);
        OfflineTime_TextView = (TextView) findViewById(R.id.OfflineTime_TextView);
        Status_TextView = (TextView) findViewById(R.id.Status_TextView);
        OilAndElectricity_TextView = (TextView) findViewById(R.id.OilAndElectricity_TextView);

        Home_Down = (CheckBox) findViewById(R.id.Home_Down);
        Bottom_LinearLayout = (LinearLayout) findViewById(R.id.Bottom_LinearLayout);
        Home_Down.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // The checked state means collapsed: the address and the bottom layout are hidden.
                if (arg1 == true) {
                    Home_Address.setVisibility(View.GONE);
                    Bottom_LinearLayout.setVisibility(View.GONE);
                } else {
                    Home_Address.setVisibility(View.VISIBLE);
                    Bottom_LinearLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        /**
         * 车辆功能界面
         */
        Home_LinearLayout = (LinearLayout) findViewById(R.id.Home_LinearLayout);
        // Each shortcut only starts another activity. Which device it concerns is carried by the
        // selection fields already stored in the preferences.
        Tracking_LinearLayout = (LinearLayout) findViewById(R.id.Tracking_LinearLayout);
        Tracking_LinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ToolsClass.startNewAcyivity(context, TrackingActivity.class);
            }
        });
        History_LinearLayout = (LinearLayout) findViewById(R.id.History_LinearLayout);
        History_LinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ToolsClass.startNewAcyivity(context, HistoryActivity.class);
            }
        });
        Stroke_LinearLayout = (LinearLayout) findViewById(R.id.Stroke_LinearLayout);
        Stroke_LinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ToolsClass.startNewAcyivity(context, StrokeWebViewActivity.class);
            }
        });
        Fence_LinearLayout = (LinearLayout) findViewById(R.id.Fence_LinearLayout);
        Fence_LinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ToolsClass.startNewAcyivity(context, GeoFenceListActivity.class);
            }
        });
        Alarm_LinearLayout = (LinearLayout) findViewById(R.id.Alarm_LinearLayout);
        Alarm_LinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //SR3 车警报
                globalVariablesp.edit().putString("AlarmListFromMark", "DeviceMessage").commit();

                ToolsClass.startNewAcyivity(context, AlarmListActivity.class);
            }
        });
        Setting_LinearLayout = (LinearLayout) findViewById(R.id.Setting_LinearLayout);
        Setting_LinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //SR3 Html设置命令
                ToolsClass.startNewAcyivity(context, HtmlCommandListActivity.class);
            }
        });

        //**********************设备功能隐藏显示*************************************
        showFunctionMenu();
        //*************************************************

    }

    /**
     * Makes five of the shortcuts visible. The journey shortcut is not touched here, so its
     * visibility stays as the layout defines it.
     */
    public void showFunctionMenu() {
        Tracking_LinearLayout.setVisibility(View.VISIBLE);
        History_LinearLayout.setVisibility(View.VISIBLE);
        Fence_LinearLayout.setVisibility(View.VISIBLE);
        Alarm_LinearLayout.setVisibility(View.VISIBLE);
        Setting_LinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 标记点
     */
    public void DrawableCarInformation() {

        // Fit-all mode keeps the markers already on the map and sets isFirstCarTouch instead.
        // Single-car mode clears both the map and markList, so markers are not duplicated when
        // they are added again.
        if (isMapZoom) {
            isFirstCarTouch = true;
        } else {
            /**
             * 避免这里遍历重复显示
             */
            try {
                markList.clear();
                mMap.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Rebuilt on every draw, so its indices always match the current deviceList.
            latLngList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int size = deviceList.size();// 车辆列表

        /**
         * 遍历车辆添加标记点
         */
        for (int i = 0; i < size; i++) {
            LatLng latLng;
            // A latitude or longitude that cannot be parsed becomes 0. Every device still gets an
            // entry, so the indices stay aligned; for example, a null Latitude gives a position of
            // 0 and the stored Longitude.
            double Latd = 0;// 纬度
            double Lngd = 0;// 经度
            try {
                Latd = Double.parseDouble(deviceList.get(i).Latitude);
            } catch (Exception e) {
                e.printStackTrace();
            }// 纬度
            try {
                Lngd = Double.parseDouble(deviceList.get(i).Longitude);
            } catch (Exception e) {
                e.printStackTrace();
            }// 经度

            latLng = new LatLng(Latd, Lngd);

            // One entry is added per device in both modes; only the markers depend on the mode.
            latLngList.add(latLng);

            BitmapDescriptor bitmap = null;

            if (!isMapZoom) {
                // Status 1 or 2 counts as online. Online devices get the GPS icon when DataType is
                // 1 and the LBS icon otherwise. Every other status gets the offline icon.
                if (deviceList.get(i).Status == 1 || deviceList.get(i).Status == 2) {
                    //在线
                    if (deviceList.get(i).DataType == 1) {
                        //GPS打点
                        bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_gps);
                    } else {
                        //LBS打点
                        bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_lbs);
                    }
                } else {
                    //离线
                    bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_offline);
                }

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .icon(bitmap);

                carMarker = mMap.addMarker(markerOptions);

                /**
                 * 把所有marker都缓存并存入列表中
                 */
                markList.add(carMarker);


            }
            // Keeps selectorCarLatLng on the selected device's fresh position. With
            // selectorPosition -1 nothing matches, and the old value stays.
            if (selectorPosition == i) {
                selectorCarLatLng = latLng;
            }
        }

        // The panel, the camera and the popup are updated after the loop, once latLngList and
        // markList are complete.
        selectCar();
    }

    /**
     * Everything runs inside one try block. An out-of-range selectorPosition, such as -1, throws
     * on the first list access, and the panel is left as it was.
     */
    private void selectCar() {
        try {

            //车牌号
            Home_DeviceName.setText(deviceList.get(selectorPosition).Name);
            // Online devices, status 1 or 2, are shown in black; all other statuses are shown in
            // gray.
            if (deviceList.get(selectorPosition).Status == 1
                    || deviceList.get(selectorPosition).Status == 2) {
                Home_DeviceName.setTextColor(context.getResources().getColor(R.color.Color_Black));
                Status_TextView.setTextColor(context.getResources().getColor(R.color.Color_Black));
                OfflineTime_TextView.setTextColor(context.getResources().getColor(R.color.Color_Black));
                Home_Address.setTextColor(context.getResources().getColor(R.color.Color_Black));
            } else {
                Home_DeviceName.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
                Status_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
                OfflineTime_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
                Home_Address.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
            }

            // Statuses outside 0 to 4 match none of these branches and leave the previous status
            // text and time in place.
            if (deviceList.get(selectorPosition).Status == 1) { // 在线运动
                Status_TextView.setText(context.getResources().getString(R.string.Home_Status1));
                OfflineTime_TextView.setVisibility(View.VISIBLE);
                // Moving devices show their speed followed by the speed unit text.
                OfflineTime_TextView.setText(", " + deviceList.get(selectorPosition).Speed + context.getResources().getString(R.string.app_Speed));
            } else if (deviceList.get(selectorPosition).Status == 2) { // 在线静止
                Status_TextView.setText(context.getResources().getString(R.string.Home_Status2));

                // When ShowStopTime is not 1, no stop time is shown.
                if (deviceList.get(selectorPosition).ShowStopTime == 1) {
                    OfflineTime_TextView.setVisibility(View.VISIBLE);
                    OfflineTime_TextView.setText(", " + deviceList.get(selectorPosition).stopTimeMinute + context.getResources().getString(R.string.Tracking_stopTimeMinute_min));
                } else {
                    OfflineTime_TextView.setVisibility(View.GONE);
                }
            } else if (deviceList.get(selectorPosition).Status == 3) { // 离线
                Status_TextView.setText(context.getResources().getString(R.string.Home_Status3));
                OfflineTime_TextView.setVisibility(View.VISIBLE);
                // Offline devices show how long they have been offline, formatted by getDataStr
                // from a minute count.
                OfflineTime_TextView.setText(", " + getDataStr(deviceList.get(selectorPosition).OfflineTime));
            } else if (deviceList.get(selectorPosition).Status == 0) { // 暂无通信
                Status_TextView.setText(context.getResources().getString(R.string.Home_Status0));
                OfflineTime_TextView.setVisibility(View.GONE);
            } else if (deviceList.get(selectorPosition).Status == 4) { // 未使用
                Status_TextView.setText(context.getResources().getString(R.string.Home_Status4));
                OfflineTime_TextView.setVisibility(View.GONE);
            }
            /**
             *  地址逆解析  google
             */
            AddressDAL addressDAL = new  AddressDAL(context);
            // The address lookup uses the OLat and OLng fields, not the Latitude and Longitude
            // used for the markers. The callback's point is then geocoded by showAddress.
            GetAddressByLatLngRequestModel latLngRequestModel = new GetAddressByLatLngRequestModel();
            latLngRequestModel.Lat = deviceList.get(selectorPosition).OLat;
            latLngRequestModel.Lng = deviceList.get(selectorPosition).OLng;
            latLngRequestModel.Token = globalVariablesp.getString("Access_Token", "");

            // 设置请求的语言
            latLngRequestModel.Language = new ToolsClass().GetLanguage();
            addressDAL.getAddress(latLngRequestModel, new AddressDAL.GetAddressListener() {

                @Override
                public void onGetAddressListener(LatLng point) {
                    showAddress(point);
                }
            });

            // Fit-all mode suppresses the popup, so it does not cover the panel, and fits the
            // camera to every device. Single-car mode enables the popup and centres on the
            // selected car.
            if (isMapZoom) {
                isFirst = false;
                showPopupWindow = false; // 聚合屏幕，气泡窗口弹出，覆盖了车辆状态UI layout。这里设置为不弹出
                setMapZoom();
            } else {
                // 单车页面，打开气泡窗口
                showPopupWindow = true;
                setInfoWindow();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将分钟数转换为 天/时/分 的文字，60天以上显示“大于”
     *
     * @param min 分钟数
     * @return 时长文字
     */
    public String getDataStr(String min) {
        // Example: "1500" minutes gives 90,000,000 ms. That is 1 day (86,400,000 ms) and 3,600,000
        // ms left, or 1 hour, so the result is the day text and the hour text, with the zero
        // minutes left out. Text that is not a number throws NumberFormatException.
        double minute_d = Double.parseDouble(min) * 60 * 1000;//分钟转毫秒
        long miao = new Double(minute_d).longValue();
        // The unit sizes in milliseconds are 1000, 60000, 3600000 and 86400000. The largest still
        // fits an Integer.
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        long day = miao / dd;
        long hour = (miao - day * dd) / hh;
        long minute = (miao - day * dd - hour * hh) / mi;

        StringBuffer sb = new StringBuffer();

        // From 60 days on, that is 86,400 minutes or more, only the greater-than text is returned.
        // Under one minute every part is zero and the string is empty; for example, "0.5" gives an
        // empty string.
        if (day < 60) {
            if (day > 0) {
                sb.append(day + context.getResources().getString(R.string.Tracking_day));
            }
            if (hour > 0) {
                sb.append(hour + context.getResources().getString(R.string.Tracking_hour));
            }
            if (minute > 0) {
                sb.append(minute + context.getResources().getString(R.string.Tracking_minute));
            }
        } else {
            sb.append(context.getResources().getString(R.string.Tracking_greater_than));// 60天以上显示大于
        }

        return sb.toString();
    }

    private void setZoom(float zoom) {
        // Centres on the selected car's last drawn position, so a draw or a selection must have
        // set selectorCarLatLng first.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(selectorCarLatLng, zoom);// 以选中车辆位置缩放
        mMap.animateCamera(cameraUpdate);// 移动位置
    }

    /**
     * 所有车辆在一屏内显示
     */
    public void setMapZoom() {
        // Includes every drawn position. build throws IllegalStateException when no point was
        // included, which is the case when the list is empty.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < latLngList.size(); i++) {
            builder.include(new LatLng(latLngList.get(i).latitude, latLngList.get(i).longitude));
        }
        LatLngBounds bounds = builder.build();
        // Padding 0 lets the outermost markers sit on the screen edge. moveCamera applies at once,
        // so the zoom read next is already the fitted zoom.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        zoomlevel = mMap.getCameraPosition().zoom;
    }

    /**
     * 封装 单车位置界面
     */
    public void setInfoWindow() {
        // The popup fields are filled before showCarInfoView opens the window, because the map
        // draws the window from the view as it is at that moment.
        try {
            //内容赋值
            CarNo_TextView.setText(deviceList.get(selectorPosition).Name);
            // The last communication time is shown as the string that getStringToCal returns.
            LocationTime_TextView.setText(new ToolsClass().getStringToCal(deviceList.get(selectorPosition).LastCommunication));


            //显示
            showCarInfoView(selectorCarLatLng);
            // 聚合状态下不显示弹窗，避免气泡窗口和车辆状态ui layout冲突
            if (showPopupWindow) {
                CarInformationPopupWindow.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * googlemap/Android地图api默认会平移车辆，然后显示气泡（看起来车辆偏移了，实际上是窗口默认偏移）
     */
    private void showCarInfoView(LatLng latLng) {
        // The first centring jumps, so the map does not animate from its default position. Later
        // centrings animate at zoom 16.
        if (isFirstShow) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
            isFirstShow = false;
        } else {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));// googlemap内置默认气泡窗口会平移车辆
        }

        // Only the marker at the selected index opens its window, and every other marker's window
        // is hidden. This relies on markList following deviceList order.
        for (int i = 0; i < markList.size(); i++) {
            if (i == selectorPosition) {
                markList.get(i).showInfoWindow();
            } else {
                markList.get(i).hideInfoWindow();
            }
        }
    }

    /**
     * 创建服务
     */
    public void startTimeIntervalService() {

        // The receiver is registered before the service starts, so the service's first broadcast
        // cannot arrive unheard.
        registerExitReceiver();
        // 兼容 Android O
        // On SDK levels above O the service is started as a foreground service, otherwise with a
        // plain start.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            context.startForegroundService(TimeIntervalIntent);
        } else {
            context.startService(TimeIntervalIntent);
        }
    }

    /**
     * 停止服务并取消广播、注册广播接收器
     */
    public void stopTimeIntervalService() {

        // The receiver is dropped first, so broadcasts sent while the service stops start no new
        // load. Cancelling the current task stops its reply from redrawing the map.
        unRegisterExitReceiver();
        context.stopService(TimeIntervalIntent);
        try {
            asyncDeviceListForMap.cancel(true);
        } catch (Exception ex) {
        }
    }

    /**
     * 注册广播接收器
     */
    private void registerExitReceiver() {
        // Registers only when no registration is recorded. The flag is set before the call, so a
        // second resume does nothing.
        if (!mReceiverTag) { // 尚未注册
            mReceiverTag = true;
            intentFilter = new IntentFilter();
            intentFilter.addAction(Constant.TimeIntervalService_Action + new ToolsClass().GetPackageName(context));
            registerReceiver(timeIntervalReceiver, intentFilter); // 注册自定义方法
        }
    }

    /**
     * 取消注册
     */
    private void unRegisterExitReceiver() {
        // Unregisters only when a registration is recorded, which makes the second stop from
        // onDestroy harmless.
        if (mReceiverTag) { // 已经注册
            mReceiverTag = false;
            unregisterReceiver(timeIntervalReceiver); // 取消注册
        }
    }

    @Override
    protected void onResume() {
        Log.i("HomeMainFragment", "HomeMainFragment+onResume()");
        /** 获取聚合参数变化
         */
        isFirst = globalVariablesp.getBoolean("IsPolymerization", true);
        // Both fields read the same preference, which defaults to true, so fit-all mode is the
        // default on every resume.
        isMapZoom = globalVariablesp.getBoolean("IsPolymerization", true);

        isOnResume = true;

        // The service and the receiver run only between this call and onPause, so ticks reach the
        // map only while it is in the foreground.
        startTimeIntervalService();

        /**
         *获取HomeDisplays的变化
         */
        if (globalVariablesp.getBoolean("IsHomeDisplays", false)) { // 如果切换了
            // A display change is applied once: IsHomeDisplays is cleared in both branches.
            // Choosing the map when no list is showing changes nothing else.
            if (globalVariablesp.getString("HomeDisplays", "Map").equals("Map")) { // 地图
                globalVariablesp.edit().putBoolean("IsHomeDisplays", false).commit();
                if (currentFragment != null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .remove(currentFragment)
                            .commit();
                    currentFragment = null;
                    // The saved map view goes back in place, so the views bound by getView and the
                    // map fragment are used again without being rebuilt.
                    setContentView(mapLayout); // 恢复地图布局
                }
            } else { // 列表
                globalVariablesp.edit().putBoolean("IsHomeDisplays", false).commit();
                // The list mode swaps in the list fragment just as the list title button does.
                currentFragment = new DeviceListHostFragment(this);
                setContentView(R.layout.content_frame);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, currentFragment)
                        .commit();
                 /* customize the SlidingMenu */
                SlidingMenu sm = getSlidingMenu();
                sm.setShadowWidthRes(R.dimen.shadow_width);
                sm.setShadowDrawable(R.drawable.shadow);
                sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
                sm.setFadeDegree(0.35f);
                sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            }

        }


        super.onResume();

    }

    @Override
    protected void onPause() {

        // Stops the ticks, the receiver and the current load, so no load runs while the activity
        // is in the background.
        stopTimeIntervalService();

        super.onPause();
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        // Runs the same stop again. The flag makes the unregister step a no-op when onPause has
        // already run.
        stopTimeIntervalService();

        super.onDestroy();
    }
}
