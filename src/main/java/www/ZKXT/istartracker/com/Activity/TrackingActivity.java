/*
 * Shows one tracked vehicle live on a Google Map, next to the phone's own position, with a pop-up
 * of the vehicle's status. onCreate prepares the broadcast filter and the TrackingService intent.
 * onResume starts that service, registers TrackingReceiver and asks the LocationManager for
 * position updates. Each good broadcast replaces trackingReturnModel, starts an address lookup and
 * calls DrawableCarInformation. That method clears the map, places the car marker, moves the
 * camera and fills the info window through setInfoWindow. MyLocationListenner keeps
 * myLocationLatLng current for the distance text, the ranging line and navigation. The check boxes
 * switch map type, traffic, the ranging line, and own-position mode, which stops the service while
 * active; onPause stops both the service and location updates.
 */
package www.ZKXT.istartracker.com.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import www.ZKXT.istartracker.com.Logic.AddressDAL;
import www.ZKXT.istartracker.com.Model.GetAddressByLatLngRequestModel;
import www.ZKXT.istartracker.com.Model.TrackingReturnModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ResolveData;
import www.ZKXT.istartracker.com.Utils.ToolsClass;
import www.ZKXT.istartracker.com.Utils.TrackingService;

/**
 * 实时跟踪;
 */

public class TrackingActivity extends FragmentActivity implements OnMapReadyCallback {
    //region 控件及成员;
    private ImageView main_title_button_left;//返回按钮;
    private TextView main_title_textview_left;//标题;
    private Context context;
    private GoogleMap mMap;
    /**
     * Found in getView or onMapReady; DrawableCarInformation and the location listener read the
     * ranging and location-type boxes to decide what to draw and where to move the camera.
     */
    private CheckBox Tracking_MapType_CheckBox, Tracking_Traffic_CheckBox, Tracking_Ranging_CheckBox, Tracking_LocationType_CheckBox;
    private ImageView Tracking_Navigation_Bnt;  //导航;
    private ImageView Tracking_StreetView_Bnt;  //街景;
    /**
     * Private preferences file read here for TrackingRefreshTime, IsFullScreen, DeviceName and
     * Access_Token.
     */
    private SharedPreferences globalVariablesp;//全局变量;
    private ToolsClass toolClass;
    /**
     * Built once in onCreate with the refresh interval as an extra, then reused by every start and
     * stop of the service.
     */
    private Intent TrackingIntent;//实时跟踪服务
    //实时跟踪广播;
    private IntentFilter intentFilter;
    /**
     * Registered only through registerExitReceiver and removed only through
     * unRegisterExitReceiver, which keep mReceiverTag in step.
     */
    private TrackingReceiver trackingReceiver;
    /**
     * Shown as soon as getView runs and dismissed on the first location callback.
     */
    private Dialog progressDialog;//加载提示框;
    private TextView Tracking_Address; //位置描述
    /**
     * Inflated once and returned by the info window adapter each time, so the texts set in
     * setInfoWindow are what the pop-up shows.
     */
    private ViewGroup CarInformationPopupWindow;//车辆信息Marker弹出框;
    private TextView Tracking_CarRanging,//距离
            Tracking_DeviceDetails; //设备详情
    private TextView Tracking_DeviceName,
            Tracking_Acc,
            Tracking_Status,
            Tracking_stopTimeMinute, //停车
            Tracking_OfflineTime, //离线
            Tracking_Speed,//速度
            Tracking_LocaiontTime,//定位时间
            Tracking_CommunicationTime,//上次通讯时间
            Tracking_Oilstatus,//断油路
            Tracking_Dismantlestatus,//拆卸报警
            Tracking_Battery,//电池电量
            Tracking_Fortificationstatus;//防区
    private View Title_layout;//标题
    /**
     * Set by DrawableCarInformation from the latest broadcast; null until the car has been drawn
     * once, which DrawLine and the location listener check.
     */
    private LatLng carLatLng;
    private LocationManager locationManager;//位置管理;
    /**
     * Null when getBestProvider finds no enabled provider matching the criteria; every location
     * request below checks for that.
     */
    private String provider;
    public MyLocationListenner myListener;//位置监听;
    /**
     * True while trackingReceiver is registered; keeps registration and removal paired however
     * often start and stop are called.
     */
    private boolean mReceiverTag; //广播接收器标志;
    /**
     * Latest own position, from the location listener or from getLastKnownLocation in own-position
     * mode; null until one of them runs.
     */
    private LatLng myLocationLatLng;//我的位置
    /**
     * Replaced whole on every broadcast whose state is State_0; null before the first one, which
     * several click handlers check.
     */
    private TrackingReturnModel trackingReturnModel;//车辆定位详细信息实体;
    private Marker carMarker;
    /**
     * Icon chosen on the last car draw, reused by the location listener when it redraws the car
     * without new data.
     */
    private int IconId;
    private List<LatLng> latLngList;
    /**
     * DrawLine appends two latitudes here per call, and two longitudes to lonList; getMin and
     * getMax can take either list.
     */
    private List<Double> latList;
    private List<Double> lonList;
    //endregion

    //region 全局变量;
    boolean isFirstLoc = true; // 是否首次定位
    /**
     * Written on the geocoding worker thread and read in the Runnable it posts to the UI thread.
     */
    private String LocationAddress = "";//定位地址;
    private boolean isFitstLognTouch = true;
    //endregion
    protected float zoonLive = 15f;//比例尺;
    /**
     * Lets the first car draw jump the camera at once; later draws animate.
     */
    private boolean isFirst = true;//第一次进来;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady arrives later, so mMap stays null until then and DrawableCarInformation
        // returns early in the meantime.
        mapFragment.getMapAsync(this);

        //初始化;
        context = this;
        this.globalVariablesp = this.getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);
        toolClass = new ToolsClass();
        //定义Receiver
        intentFilter = new IntentFilter();
        // Action is the service constant plus the package name; registerExitReceiver and onReceive
        // build the same string.
        intentFilter.addAction(Constant.TrackingService_Action + toolClass.GetPackageName(context));
        trackingReceiver = new TrackingReceiver();
        //定义实时跟踪服务Intent;
        TrackingIntent = new Intent(context, TrackingService.class);
        // The preference holds seconds and the service gets milliseconds: the default 10 becomes
        // 10000.
        TrackingIntent.putExtra("TimeInterval", globalVariablesp.getInt("TrackingRefreshTime", 10) * 1000);
        latLngList = new ArrayList<>();
        latList = new ArrayList<>();
        lonList = new ArrayList<>();
        // Must run before the full-screen check below, which hides Title_layout found here.
        getView();//获取控件
        // Sets provider and myListener, which onResume needs when it requests updates.
        getLocation();
        //全屏;
        if (globalVariablesp.getBoolean("IsFullScreen", false)) {
            isFitstLognTouch = false;
            Title_layout.setVisibility(View.GONE);
            Toast.makeText(context, context.getResources().getString(R.string.app_LongTouch), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 地图初始化完毕;
     *
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        //添加Marker信息弹出框视图;
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
            @Override
            public View getInfoContents(Marker marker) {
                Tracking_DeviceDetails = CarInformationPopupWindow.findViewById(R.id.Tracking_DeviceDetails);
                Tracking_DeviceDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToolsClass.startNewAcyivity(context, DeviceDetailsActivity.class);
                    }
                });
                return CarInformationPopupWindow;
            }
        });
        // A tap anywhere on the pop-up opens the device details screen.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick( Marker marker) {
                ToolsClass.startNewAcyivity(context, DeviceDetailsActivity.class);
            }
        });
        Tracking_MapType_CheckBox = findViewById(R.id.Tracking_MapType_CheckBox);
        // Satellite when checked, normal map otherwise.
        Tracking_MapType_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });
        Tracking_Traffic_CheckBox = findViewById(R.id.Tracking_Traffic_CheckBox);
        // Toggles the map's traffic layer directly from the box state.
        Tracking_Traffic_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mMap.setTrafficEnabled(true);
                } else {
                    mMap.setTrafficEnabled(false);
                }
            }
        });
        // This box was already found in getView during onCreate, which runs before onMapReady.
        // Only its listener is attached here, because both branches use mMap.
        Tracking_LocationType_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //以我的位置为中心;
                    isFirstLoc = true;
                    // Without either location permission, or with location services off, the box
                    // stays checked but nothing is redrawn or moved.
                    if (provider == null || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // May be null if the provider has no cached fix; then the box stays checked
                    // and the map is left as it was.
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        //将位置转换为经纬度;
                        stopTrackingService();
                        myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        mMap.clear();
                        // Because the location box is now checked, DrawableCarInformation leaves
                        // the camera alone, and the move below centres on the phone instead.
                        DrawableCarInformation();//绘制车辆及Mark;
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(myLocationLatLng).zoom(zoonLive).build();
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                } else {
                    //经纬度定位
                    startTrackingService(); //开启服务;
                    // Before the first broadcast the car is drawn when the data arrives.
                    if (trackingReturnModel == null) {
                        return;
                    }
                    LatLng latLng = new LatLng(Double.parseDouble(trackingReturnModel.Item.Latitude), Double.parseDouble(trackingReturnModel.Item.Longitude));
                    // With the box unchecked and ranging off, DrawableCarInformation already moves
                    // the camera to the car; the animation below targets the same point.
                    DrawableCarInformation();//绘制车辆及Mark;
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(zoonLive).build();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        });
    }

    /**
     * 获取位置;
     */
    private void getLocation() {
        //获取位置管理服务
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //查找到服务信息
        Criteria criteria = new Criteria();
        // Fine accuracy and low power are preferences passed to getBestProvider, which returns the
        // best enabled match by name.
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
        //获取位置服务提供商
        provider = locationManager.getBestProvider(criteria, true);
        // Created here but only registered in onResume and removed in onPause.
        myListener = new MyLocationListenner();
    }

    /**
     * 获取控件;
     */
    private void getView() {
        ToolsClass tc = new ToolsClass();
        // Cancellable by the back key; the empty cancel listener only closes the dialog.
        progressDialog = tc.createLoadingDialog(context, context.getResources().getString(R.string.Login_Loding));// 得到加载view
        // 设置可以取消
        progressDialog.setCancelable(true);
        // ---点击取消返回的事件---
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        progressDialog.show();
        Title_layout = findViewById(R.id.Title_layout);

        //region 标题;
        main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);//左边按钮;
        main_title_button_left.setBackgroundResource(R.mipmap.title_return);
        main_title_button_left.setVisibility(View.VISIBLE);
        //返回
        main_title_button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //标题
        main_title_textview_left = (TextView) findViewById(R.id.main_title_textview_left);
        //标题;
        main_title_textview_left.setText(context.getResources().getString(R.string.Tracking_Title));
        main_title_textview_left.setVisibility(View.VISIBLE);
        //endregion

        //地址;
        Tracking_Address = (TextView) findViewById(R.id.Tracking_Address);
        //车辆信息弹出框;
        CarInformationPopupWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.tracking_car_information_popuwindow_view, null);

        //导航
        Tracking_Navigation_Bnt = findViewById(R.id.Tracking_Navigation_Bnt);
        Tracking_Navigation_Bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation needs a fix from MyLocationListenner and the car from the first
                // broadcast; until then only a toast appears.
                if (null != myLocationLatLng && null != trackingReturnModel) {
                    // Navigation targets OLat and OLng, while the marker and street view use
                    // Latitude and Longitude.
                    LatLng latLng = new LatLng(Double.parseDouble(trackingReturnModel.Item.OLat), Double.parseDouble(trackingReturnModel.Item.OLng));
                    //----谷歌导航;
                    startGoogleMapNavigation(myLocationLatLng, latLng);

                } else {
                    Toast.makeText(context, context.getString(R.string.app_get_locationing), Toast.LENGTH_SHORT).show();
                }
            }
        });
        Tracking_Ranging_CheckBox = findViewById(R.id.Tracking_Ranging_CheckBox);
        // Checked draws the line on top of what is there; unchecked redraws the whole map through
        // DrawableCarInformation, which removes the line, or does nothing before the first
        // broadcast.
        Tracking_Ranging_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DrawLine();//画线;
                } else {
                    DrawableCarInformation();
                }
            }
        });
        // Found here, before onMapReady, so the box exists when onMapReady attaches its listener
        // and when DrawableCarInformation reads it.
        Tracking_LocationType_CheckBox = findViewById(R.id.Tracking_LocationType_CheckBox);
        //街景
        Tracking_StreetView_Bnt = findViewById(R.id.Tracking_StreetView_Bnt);
        Tracking_StreetView_Bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to show before the first broadcast brings the car.
                if (trackingReturnModel == null) {
                    return;
                }
                Intent intent = new Intent(context, StreetViewActivity.class);
                // Both coordinates are passed as doubles; a non-numeric string would throw before
                // the activity starts.
                intent.putExtra("Latitude", Double.parseDouble(trackingReturnModel.Item.Latitude));
                intent.putExtra("Longitude", Double.parseDouble(trackingReturnModel.Item.Longitude));
                startActivity(intent);
            }
        });
        // All pop-up text views are looked up once inside the inflated popup, not in the activity
        // layout.
        Tracking_DeviceName = CarInformationPopupWindow.findViewById(R.id.Tracking_DeviceName);
        //Acc中;
        Tracking_Acc = CarInformationPopupWindow.findViewById(R.id.Tracking_Acc);
        //状态;
        Tracking_Status = CarInformationPopupWindow.findViewById(R.id.Tracking_Status);
        //速度;
        Tracking_Speed = CarInformationPopupWindow.findViewById(R.id.Tracking_Speed);
        //距离;
        Tracking_CarRanging = CarInformationPopupWindow.findViewById(R.id.Tracking_CarRanging);
        //定位时间
        Tracking_LocaiontTime = CarInformationPopupWindow.findViewById(R.id.Tracking_LocaiontTime);
        //停车;
        Tracking_stopTimeMinute = CarInformationPopupWindow.findViewById(R.id.Tracking_stopTimeMinute);
        //断油路;
        Tracking_Oilstatus = CarInformationPopupWindow.findViewById(R.id.Tracking_Oilstatus);
        //拆卸报警;
        Tracking_Dismantlestatus = CarInformationPopupWindow.findViewById(R.id.Tracking_Dismantlestatus);
        //设防;
        Tracking_Fortificationstatus = CarInformationPopupWindow.findViewById(R.id.Tracking_Fortificationstatus);
        //电池电量;
        Tracking_Battery = CarInformationPopupWindow.findViewById(R.id.Tracking_Battery);
        //离线时间;
        Tracking_OfflineTime = CarInformationPopupWindow.findViewById(R.id.Tracking_OfflineTime);
        //上次通讯时间;
        Tracking_CommunicationTime = CarInformationPopupWindow.findViewById(R.id.Tracking_CommunicationTime);
    }

    /**
     * Builds a Google Maps directions URL from both points plus avoid=highway and the app
     * language, e.g. saddr=22.5,114.0&daddr=22.6,114.1; ACTION_VIEW lets the system pick the app
     * that opens it.
     */
    private void startGoogleMapNavigation(LatLng curPoint, LatLng endPoint) {
        startActivity(new Intent(
                android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?saddr="
                        + curPoint.latitude + "," + curPoint.longitude
                        + "&daddr=" + endPoint.latitude + ","
                        + endPoint.longitude
                        + "&avoid=highway&language=" + (new ToolsClass()).GetLanguage()
                )));

    }

    /**
     * 获取位置描述;
     *
     * @param result
     */
    protected void showAddress(final LatLng result) {
        // Called from the AddressDAL callback with the point to reverse-geocode; the result lands
        // in Tracking_Address.
        Log.e("WebServiceObject", "实时跟踪");
        // A new thread per call keeps the blocking HTTP request off the UI thread.
        new Thread() {
            public void run() {
                try {
                    StringBuffer sb = new StringBuffer();
                    // Query is Geocode_URL?latlng=lat,lng followed by the key parameter.
                    sb.append(Constant.Geocode_URL + "?latlng=")
                            .append(result.latitude).append(",").append(result.longitude)
                            .append("&key=YOUR_GOOGLE_MAPS_API_KEY");
                    HttpClient client = new DefaultHttpClient();
                    HttpGet mHttpRequest = new HttpGet(sb.toString());
                    // Asks the geocoder to answer in the app's language.
                    mHttpRequest.addHeader("Accept-Language", (new ToolsClass()).GetLanguage());
                    HttpResponse response = client.execute(mHttpRequest);
                    // Any status other than 200 is ignored, leaving the previous address on
                    // screen.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String jsonBuffer = EntityUtils.toString(response.getEntity(), "utf-8");
                        JSONObject json = new JSONObject(jsonBuffer);
                        JSONArray jsonArray = json.getJSONArray("results");
                        // Only the first result's formatted_address is used; an empty results
                        // array changes nothing.
                        if (jsonArray.length() > 0) {
                            json = jsonArray.getJSONObject(0);
                            LocationAddress = json.getString("formatted_address");
                            // View updates must happen on the UI thread, hence the post back.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Tracking_Address.setText(LocationAddress);
                                }
                            });
                        }
                    }
                } catch (Exception e1) {
                    // Any network or JSON error is only printed; the address text keeps its old
                    // value.
                    e1.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 绘制车辆
     */
    public void DrawableCarInformation() {
        // Waits for the map and the first broadcast.
        if (mMap == null || trackingReturnModel == null) {
            return;
        }
        // Removes every marker and polyline, including the own-position marker, which
        // setInfoWindow adds back.
        mMap.clear();
        double latitude = 0;
        // A missing or non-numeric coordinate is only printed and stays 0, so the car is drawn at
        // latitude or longitude 0.
        try {
            latitude = Double.parseDouble(trackingReturnModel.Item.Latitude);
        } catch (Exception d) {
            d.printStackTrace();
        }
        double longitude = 0;
        try {
            longitude = Double.parseDouble(trackingReturnModel.Item.Longitude);
        } catch (Exception d) {
            d.printStackTrace();
        }
        carLatLng = new LatLng(latitude, longitude);
        Log.e("hhhhh", "latitude:" + latitude + "   " + ",longitude:" + longitude);

        IconId = -1;
        // Status 1 or 2 uses the GPS icon when DataType is 1 and the LBS icon otherwise; any other
        // status uses the offline icon.
        if (trackingReturnModel.Item.Status == 1 || trackingReturnModel.Item.Status == 2) {
            if (trackingReturnModel.Item.DataType == 1) {
                IconId = R.mipmap.location_gps;
            } else {
                IconId = R.mipmap.location_lbs;
            }
            MarkerOptions carMarkerOptions = new MarkerOptions().position(carLatLng).icon(BitmapDescriptorFactory.fromResource(IconId));
            carMarker = mMap.addMarker(carMarkerOptions);
        } else {
            IconId = R.mipmap.location_offline;
            //渲染车辆；
            MarkerOptions carMarkerOptions = new MarkerOptions().position(carLatLng).icon(BitmapDescriptorFactory.fromResource(IconId));
            carMarker = mMap.addMarker(carMarkerOptions);
        }
        // With ranging on, the line is drawn and the camera stays put; in own-position mode the
        // camera also stays; only otherwise does it follow the car.
        if (Tracking_Ranging_CheckBox.isChecked()) {
            DrawLine();//画线
        } else if (!Tracking_LocationType_CheckBox.isChecked()) {
            if (isFirst) {
                // The first draw jumps straight to the car so the map does not animate from its
                // initial view.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(carLatLng, zoonLive));
                isFirst = false;
            } else {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(carLatLng, zoonLive));
            }
        }
        // Runs last because it needs carMarker and carLatLng set above.
        setInfoWindow();
    }

    /**
     * 设置车辆Marker信息
     */
    public void setInfoWindow() {
        // Any exception in here skips every remaining step, including the info window and
        // own-position marker.
        try {

            Tracking_DeviceName.setText(globalVariablesp.getString("DeviceName", ""));
            Log.e("yoyo", "实时跟踪" + trackingReturnModel.Item);
            String Acc = "";
            // Each Show flag of 1 makes its view visible; this method never hides those views
            // again.
            if (trackingReturnModel.Item.ShowAcc == 1) {
                Tracking_Acc.setVisibility(View.VISIBLE);
                // Acc 1 appends the Acc1 text, any other value the Acc0 text.
                if (trackingReturnModel.Item.Acc == 1) {
                    Acc += context.getResources().getString(R.string.Tracking_Acc) + context.getResources().getString(R.string.Tracking_Acc1);
                    Tracking_Acc.setText(Acc);
                } else {
                    Acc += context.getResources().getString(R.string.Tracking_Acc) + context.getResources().getString(R.string.Tracking_Acc0);
                    Tracking_Acc.setText(Acc);
                }
            }
            if (trackingReturnModel.Item.ShowOil == 1) {
                Tracking_Oilstatus.setVisibility(View.VISIBLE);
                if (trackingReturnModel.Item.Oilstatus == 1) {
                    Tracking_Oilstatus.setText(context.getResources().getString(R.string.Tracking_Oilstatus) + context.getResources().getString(R.string.Tracking_Oilstatus_1));
                } else {
                    Tracking_Oilstatus.setText(context.getResources().getString(R.string.Tracking_Oilstatus) + context.getResources().getString(R.string.Tracking_Oilstatus_other));
                }
            }
            if (trackingReturnModel.Item.ShowDismantle == 1) {
                Tracking_Dismantlestatus.setVisibility(View.VISIBLE);
                // Only value 2 gets the Dismantlestatus_2 text; every other value gets the other
                // text.
                if (trackingReturnModel.Item.Dismantlestatus == 2) {
                    Tracking_Dismantlestatus.setText(context.getResources().getString(R.string.Tracking_Dismantlestatus) + context.getResources().getString(R.string.Tracking_Dismantlestatus_2));
                } else {
                    Tracking_Dismantlestatus.setText(context.getResources().getString(R.string.Tracking_Dismantlestatus) + context.getResources().getString(R.string.Tracking_Dismantlestatus_other));
                }
            }
            if (trackingReturnModel.Item.ShowFortification == 1) {
                Tracking_Fortificationstatus.setVisibility(View.VISIBLE);
                if (trackingReturnModel.Item.Fortificationstatus == 1) {
                    Tracking_Fortificationstatus.setText(context.getResources().getString(R.string.Tracking_Fortificationstatus) + context.getResources().getString(R.string.Tracking_Fortificationstatus_1));
                } else {
                    Tracking_Fortificationstatus.setText(context.getResources().getString(R.string.Tracking_Fortificationstatus) + context.getResources().getString(R.string.Tracking_Fortificationstatus_0));
                }
            }
            if (trackingReturnModel.Item.ShowBattery == 1) {
                Tracking_Battery.setVisibility(View.VISIBLE);
                Tracking_Battery.setText(context.getResources().getString(R.string.Tracking_Battery) + trackingReturnModel.Item.Battery + context.getResources().getString(R.string.Tracking_Battery_1));
            }
            // Status picks which of speed, stop time and offline time is visible: 1 shows speed, 2
            // may show stop time, 3 shows offline time, and 0, 4 or anything else hides all three.
            if (trackingReturnModel.Item.Status == 1) {
                Tracking_Status.setText(context.getResources().getString(R.string.Tracking_Status) + context.getResources().getString(R.string.Tracking_Status1));
                Tracking_Speed.setVisibility(View.VISIBLE);
                Tracking_Speed.setText(trackingReturnModel.Item.Speed + context.getResources().getString(R.string.app_Speed));
                Tracking_stopTimeMinute.setVisibility(View.GONE);
                Tracking_OfflineTime.setVisibility(View.GONE);
            } else if (trackingReturnModel.Item.Status == 2) {
                Tracking_Status.setText(context.getResources().getString(R.string.Tracking_Status) + context.getResources().getString(R.string.Tracking_Status2));
                // When ShowStopTime is not 1, the stop-time view keeps whatever visibility it had
                // before.
                if (trackingReturnModel.Item.ShowStopTime == 1) {
                    Tracking_stopTimeMinute.setVisibility(View.VISIBLE);
                    Tracking_stopTimeMinute.setText(trackingReturnModel.Item.stopTimeMinute + context.getResources().getString(R.string.Tracking_stopTimeMinute_min));
                }
                Tracking_Speed.setVisibility(View.GONE);
                Tracking_OfflineTime.setVisibility(View.GONE);
            } else if (trackingReturnModel.Item.Status == 3) {
                Tracking_Status.setText(context.getResources().getString(R.string.Tracking_Status) + context.getResources().getString(R.string.Tracking_Status3));
                Tracking_OfflineTime.setVisibility(View.VISIBLE);
                // OfflineTime is a minutes count, turned into a day, hour and minute text by
                // getDataStr.
                Tracking_OfflineTime.setText(getDataStr(trackingReturnModel.Item.OfflineTime));
                Tracking_Speed.setVisibility(View.GONE);
                Tracking_stopTimeMinute.setVisibility(View.GONE);
            } else if (trackingReturnModel.Item.Status == 0) {
                Tracking_Status.setText(context.getResources().getString(R.string.Tracking_Status) + context.getResources().getString(R.string.Tracking_Status0));
                Tracking_Speed.setVisibility(View.GONE);
                Tracking_stopTimeMinute.setVisibility(View.GONE);
                Tracking_OfflineTime.setVisibility(View.GONE);
            } else if (trackingReturnModel.Item.Status == 4) {
                Tracking_Status.setText(context.getResources().getString(R.string.Tracking_Status) + context.getResources().getString(R.string.Tracking_Status4));
                Tracking_Speed.setVisibility(View.GONE);
                Tracking_stopTimeMinute.setVisibility(View.GONE);
                Tracking_OfflineTime.setVisibility(View.GONE);
            } else {
                Tracking_Status.setText(context.getResources().getString(R.string.Tracking_Status) + context.getResources().getString(R.string.Tracking_Status0));
                Tracking_Speed.setVisibility(View.GONE);
                Tracking_stopTimeMinute.setVisibility(View.GONE);
                Tracking_OfflineTime.setVisibility(View.GONE);
            }
            Tracking_LocaiontTime.setText(context.getResources().getString(R.string.Tracking_LocaiontTime) +
                    (new ToolsClass()).getStringToCal(trackingReturnModel.Item.DeviceUtcDate));
            Tracking_CommunicationTime.setText(context.getResources().getString(R.string.Tracking_CommunicationTime) + (new ToolsClass()).getStringToCal(trackingReturnModel.Item.LastCommunication));
            // With no own fix yet, getDistance throws on the null point and this inner catch
            // blanks the distance instead of aborting the rest.
            try {
                DecimalFormat df = new DecimalFormat("0.00");
                // Metres divided by 1000 and shown with two decimals: 12345.6 m becomes 12.35.
                Tracking_CarRanging.setText(context.getResources().getString(R.string.Tracking_Ranging) + df.format(getDistance(myLocationLatLng, carLatLng) / 1000) + context.getResources().getString(R.string.app_KM));
            } catch (Exception e) {
                Tracking_CarRanging.setText("");
                e.printStackTrace();
            }
            // Called after all texts are set, because the shown info window reflects the popup's
            // contents at that moment.
            carMarker.showInfoWindow();
            // Own-position marker is re-added here because mMap.clear removed it.
            MarkerOptions carMarkerOptions = new MarkerOptions().position(myLocationLatLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.mylocation_image));
            mMap.addMarker(carMarkerOptions);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description: 把分钟转换为天 时 分显示
     */
    public String getDataStr(String time) {
        // Input is a minutes count as text; a non-numeric value throws NumberFormatException,
        // which setInfoWindow catches.
        StringBuffer sb = new StringBuffer();
        double times = Double.parseDouble(time);
        // Works in milliseconds: "1530.5" minutes gives 91830000 ms.
        long ms = new Double(times * 60 * 1000).longValue();
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;
        // Integer division peels off whole units: 91830000 ms is 1 day, 1 hour and 30 minutes, the
        // half minute dropped.
        long day = ms / dd;
        long hour = (ms - day * dd) / hh;
        long minute = (ms - day * dd - hour * hh) / mi;
        // Sixty or more days shows only the greater_than text; below that, zero parts are left
        // out, so under one minute gives an empty string.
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
            sb.append(context.getResources().getString(R.string.Tracking_greater_than));
        }
        return sb.toString();
    }

    private void DrawLine() {
        // Adds to the current map without clearing it, so callers decide what else is drawn.
        List<LatLng> latLngs = new ArrayList<LatLng>();
        // Draws nothing until both ends are set: carLatLng by DrawableCarInformation and
        // myLocationLatLng by a location fix.
        if (carLatLng == null || myLocationLatLng == null) {
            return;
        }
        latLngs.add(carLatLng);
        latLngs.add(myLocationLatLng);
        Log.e("yoyo", "我的位置  " + myLocationLatLng + "...." + carLatLng);
        // A 10-pixel polyline from the car to the phone.
        mMap.addPolyline(new PolylineOptions().width(10).color(0xaaf24d49).addAll(latLngs));
        // Car point is stored first, own position second, on each call.
        latList.add(carLatLng.latitude);
        lonList.add(carLatLng.longitude);
        latList.add(myLocationLatLng.latitude);
        lonList.add(myLocationLatLng.longitude);
    }

    public double getMin(List<Double> arr) {
        // Collections.min throws NoSuchElementException on an empty list.
        return Collections.min(arr);
    }

    public double getMax(List<Double> arr) {
        // Collections.max throws NoSuchElementException on an empty list, as getMin does.
        return Collections.max(arr);
    }

    /**
     * 两点间球面距离(米);
     */
    public double getDistance(LatLng from, LatLng to) {
        // The constant converts degrees to radians (pi/180).
        double fromLat = from.latitude * 0.017453292519943295;
        double toLat = to.latitude * 0.017453292519943295;
        double fromLng = from.longitude * 0.017453292519943295;
        double toLng = to.longitude * 0.017453292519943295;
        // Spherical law of cosines on a 6371 km sphere, result in metres: from (0,0) to (0,1)
        // gives acos(cos 1°) = 0.017453 rad, about 111195 m.
        double distance = Math.acos(Math.sin(fromLat) * Math.sin(toLat) + Math.cos(fromLat) * Math.cos(toLat) * Math.cos(toLng - fromLng)) * 6371.0 * 1000.0;
        return distance;
    }

    /**
     * 开始实时跟踪服务;
     */
    public void startTrackingService() {
        // Registering first ensures the first broadcast after start finds the receiver.
        registerExitReceiver();
        // API 29 and above use startForegroundService; the platform then expects the service to
        // call startForeground soon after.
        if (android.os.Build.VERSION.SDK_INT > 28) {
            startForegroundService(TrackingIntent);
        } else {
            startService(TrackingIntent);
        }
    }

    /**
     * 停止实时跟踪服务;
     */
    public void stopTrackingService() {
        // Unregistering first means no late broadcast updates the map after the stop.
        unRegisterExitReceiver();
        stopService(TrackingIntent);
    }

    //广播接收器（实时跟踪服务）
    public class TrackingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收到Service返回来的数据，更新UI
            if (intent.getAction().equals(Constant.TrackingService_Action + toolClass.GetPackageName(context))) {
                String TrackingString = intent.getStringExtra("TrackingString");
                Log.i("TrackingString", "TrackingString=" + TrackingString);
                // The service sends the literal NetworkError in place of data when its request
                // fails; only a toast follows.
                if (TrackingString.equals("NetworkError")) {
                    Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
                } else {
                    // Only State_0 replies are parsed and drawn; any other state is dropped
                    // silently.
                    int intstate = new ResolveData().returnState(TrackingString);
                    if (intstate == Constant.State_0) {
                        trackingReturnModel = new ResolveData().returnTrackingReturnModel(TrackingString);
                        try {
                            AddressDAL addressDAL = new AddressDAL(context);
                            GetAddressByLatLngRequestModel getAddressByLatLngRequestModel = new GetAddressByLatLngRequestModel();
                            getAddressByLatLngRequestModel.Lat = trackingReturnModel.Item.OLat;
                            getAddressByLatLngRequestModel.Lng = trackingReturnModel.Item.OLng;
                            getAddressByLatLngRequestModel.Token = globalVariablesp.getString("Access_Token", "");
                            getAddressByLatLngRequestModel.Language = new ToolsClass().GetLanguage();
                            // The address lookup is asynchronous; its callback passes a point to
                            // showAddress, which geocodes it on its own thread.
                            addressDAL.getAddress(getAddressByLatLngRequestModel, new AddressDAL.GetAddressListener() {
                                @Override
                                public void onGetAddressListener(LatLng latLng) {
                                    showAddress(latLng);
                                }
                            });
                            // Drawing does not wait for the address, so the car appears even if
                            // the lookup fails.
                            DrawableCarInformation();//先绘制车辆;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    //region 系统方法;

    /**
     * 注册广播
     */
    private void registerExitReceiver() {
        // Guards against registering twice, which would deliver each broadcast twice.
        if (!mReceiverTag) {
            mReceiverTag = true;// 标记此服务已经启动
            // Rebuilds the same filter as onCreate before registering.
            intentFilter = new IntentFilter();
            intentFilter.addAction(Constant.TrackingService_Action + new ToolsClass().GetPackageName(context));
            registerReceiver(trackingReceiver, intentFilter);
        }
    }

    /**
     * 注销广播
     */
    private void unRegisterExitReceiver() {
        // Skips the call when not registered, since unregisterReceiver throws
        // IllegalArgumentException for an unknown receiver.
        if (mReceiverTag) {
            mReceiverTag = false;
            unregisterReceiver(trackingReceiver);
        }
    }

    /**
     * 开启跟踪服务并请求位置更新;
     */
    @Override
    protected void onResume() {
        // The service starts whether or not location permission is granted; only the location
        // updates depend on it.
        startTrackingService();
        // Without either location permission, own position never arrives and the loading dialog
        // stays up until cancelled.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            super.onResume();
            return;
        }
        // Updates come no more often than every 3000 ms and only after at least 1 m of movement.
        // Skipped when neither location permission is granted, or location services are off.
        if (provider != null) {
            locationManager.requestLocationUpdates(provider, 3000, 1, myListener);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {

        // Any failure while stopping is swallowed so location updates are still removed below.
        try {
            //关闭实时跟踪服务;
            stopTrackingService();
        } catch (Exception e) {
        }
        // Stops MyLocationListenner callbacks while the activity is not in front.
        locationManager.removeUpdates(myListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Calls finish during destroy, before the superclass does its own cleanup.
        finish();
        super.onDestroy();
    }
    //endregion

    /**
     * 位置监听;
     */
    public class MyLocationListenner implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // A null location skips the redraw but still dismisses the loading dialog below.
            if (location != null) {
                //将位置转换为经纬度;
                myLocationLatLng = new LatLng(location.getLatitude(),
                        location.getLongitude());

                // The car marker is redrawn only once the car has been drawn, since carLatLng and
                // IconId come from DrawableCarInformation.
                if (Tracking_LocationType_CheckBox.isChecked()) {
                    // In own-position mode each fix clears and rebuilds the map: optional line,
                    // car marker with the last IconId, own marker anchored at its centre, then the
                    // camera follows the phone.
                    mMap.clear();
                    if (Tracking_Ranging_CheckBox.isChecked()) {
                        DrawLine();
                    }
                    //车标;
                    if (carLatLng != null) {
                        carMarker = mMap.addMarker(new MarkerOptions().position(carLatLng).icon(BitmapDescriptorFactory.fromResource(IconId)));
                    }
                    //我的位置标;
                    mMap.addMarker(new MarkerOptions().position(new LatLng(myLocationLatLng.latitude, myLocationLatLng.longitude))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.mylocation_image)).anchor(0.5f, 0.5f));
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(myLocationLatLng).zoom(zoonLive).build();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }

            }
            // The first callback closes the loading dialog, whatever the mode.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

    }
}
