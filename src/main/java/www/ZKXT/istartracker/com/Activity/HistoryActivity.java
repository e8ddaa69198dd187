/*
 * Plays back a tracked device's position history on a Google map for a chosen date range, drawing
 * one point per timer tick. The date, speed and settings popups set the query range, the tick
 * period and the drawing mode. Confirming any of them resets the map and lists and starts
 * AsyncHistoryDAL, which fetches a page and starts a java.util.Timer. Each tick goes from the
 * timer thread through handler to UIChangedHandler on the UI thread, which draws the next point of
 * CurrentDrawabledeviceHistoryList and, halfway through a full page, fetches the next page into
 * GetDeviceHistoryList. When a page runs out, the waiting page is swapped in. A marker's index in
 * markerList equals its point's index in AllDeviceHistoryList, which is what marker clicks rely
 * on.
 */
package www.ZKXT.istartracker.com.Activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import www.ZKXT.istartracker.com.Logic.HistoryDAL;
import www.ZKXT.istartracker.com.Model.HistoryListModel;
import www.ZKXT.istartracker.com.Model.HistoryModel;
import www.ZKXT.istartracker.com.Model.ReturnHistoryListModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.DatePicker_PopView;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

public class HistoryActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private Context context;
    private SharedPreferences globalVariablesp;
    private View Title_layout;
    private ImageView main_title_button_left, main_title_button_right, main_title_button_right2;
    private TextView main_title_textview_left,History_DeviceName,History_Time,History_Soeed,History_Direction;
    public PopupWindow SelectDatePopupWindow,SelectSpeedPopupWindow;
    private Timer timer;
    private TimerTask task;
    private CheckBox Tracking_MapType_CheckBox,Play_CheckBox;
    /**
     * timeCount is the index of the next point to draw within CurrentDrawabledeviceHistoryList and
     * restarts at 0 for each page. pointCount restarts only on a full reload and equals the number
     * of markers drawn so far, which is also the next point's index in AllDeviceHistoryList and
     * markerList. Example: after all 200 ticks of a full first page, the swap sets timeCount back
     * to 0 while pointCount is 200.
     */
    private int timeCount = 0,pointCount=0;
    private Dialog progressDialog;
    /**
     * The Play_CheckBox listener acts only while this is true. Code that changes the box itself
     * sets it false around setChecked, so the listener neither cancels the timer nor starts a
     * fetch on those changes.
     */
    private boolean isUserCheck = true;
    private HistoryDAL historyDAL;
    private AsyncHistoryDAL asyncHistoryDAL;
    private HistoryModel historyModel;
    /**
     * GetDeviceHistoryList holds the most recently fetched page waiting to be played.
     * CurrentDrawabledeviceHistoryList is the page being played. AllDeviceHistoryList is every
     * page swapped in so far, in order, and includes points of the current page not yet drawn.
     */
    private List<HistoryListModel> GetDeviceHistoryList,CurrentDrawabledeviceHistoryList,AllDeviceHistoryList;
    private ViewGroup mPopupW;
    private Handler UIChangedHandler;
    private DatePicker_PopView datePicker_Pop;
    /**
     * SelectCount is the page size sent with each request and also the test for a full page.
     * PlaySpeedGreed is the timer period in milliseconds per point, so 600 plays a 200-point page
     * in 120 seconds. DateTypeInt 0 to 3 picks today, yesterday, the day before, or a custom
     * range. PlayMode 0, 1 and 2 are line, dots, and dots and line.
     */
    private int IsShowLBS=0,SelectCount=200,DateTypeInt=0,PlaySpeedGreed=600,PlayMode=0;
    /**
     * FirstLinCount true makes the next tick in a line mode redraw the route polyline.
     * InfoWindowCheck and ShowLBSCheck follow the settings popup switches until Confirm stores
     * them in preferences.
     */
    private Boolean InfoWindowCheck=true,ShowLBSCheck=true,FirstLinCount=false;
    /**
     * Hold the query range as returned by ToolsClass.getStringToUTC. Every full reload sends
     * StartDate as the start, while a prefetch sends the last point's time instead and keeps
     * EndDate.
     */
    private String StartDate="",EndDate="";
    private boolean isCheckCustomize=false;
    private TextView popHistoryTime,popHistorySpeed;
    private ImageView HistorySetting_Btn;
    private PopupWindow SettingPopupWindow;
    /**
     * True while the title bar is shown in full-screen mode; each long click flips it together
     * with the bar's visibility.
     */
    private boolean isFitstLognTouch = true;
    private Drawable drawable;
    private BitmapDescriptor bitmapDescriptor;
    /**
     * isFirstDraw true gives the start icon to the next point drawn at timeCount 0. isFirst makes
     * moveToPoint zoom only on its first call.
     */
    private boolean isFirstDraw=true,isFirst=true;
    private LatLng statrDrawLatLng,endDrawLatLng;
    private List<LatLng> latLngList,currentlatLngList;
    /**
     * One marker per drawn point, in drawing order, so indexOf on a clicked marker gives its
     * point's index in AllDeviceHistoryList.
     */
    private List<Marker> markerList;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync( this);

        context = this;

        // These preferences supply DeviceID, DeviceName, Access_Token, IsFullScreen, the playback
        // settings and the picker result DatePickerTime, and the settings popup writes back to
        // them.
        globalVariablesp = getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);
        historyDAL = new HistoryDAL();
        // Made here but not started, so the cancel calls in the dialog and reload paths have an
        // object to act on before the first fetch.
        asyncHistoryDAL = new AsyncHistoryDAL();
        historyModel = new HistoryModel();
        GetDeviceHistoryList = new ArrayList<>();
        CurrentDrawabledeviceHistoryList = new ArrayList<>();
        AllDeviceHistoryList = new ArrayList<>();
        latLngList = new ArrayList<>();
        currentlatLngList = new ArrayList<>();
        markerList = new ArrayList<>();

        // Today's range from 00:00 to 23:59 is the same range getDate builds for DateTypeInt 0, so
        // it matches the Today button the date popup preselects.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());
            StartDate = new ToolsClass().getStringToUTC(sdf.format(curDate)+ " 00:00");
            EndDate = new ToolsClass().getStringToUTC(sdf.format(curDate)+ " 23:59");
        }catch (Exception e){
            e.printStackTrace();
        }

        UIChangedHandler = new UIChangedHandler();

        getView();


        // In full-screen mode the title bar starts hidden with isFitstLognTouch false, so the
        // first long click on the map shows the bar again.
        if(globalVariablesp.getBoolean("IsFullScreen",false))
        {
            isFitstLognTouch = false;
            Title_layout.setVisibility(View.GONE);

            Toast.makeText(context, context.getResources().getString(R.string.app_LongTouch),
                    Toast.LENGTH_SHORT).show();
        }
        // Each task here and elsewhere gets a fresh cached thread pool, so the tasks run side by
        // side instead of on AsyncTask's serial executor.
        new AsyncSelectDatePopupWindow().executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
    }
    /**
     * Sets up the map once it is available: marker clicks, the info window
     * and the long click that toggles the title bar in full screen mode.
     */
    @Override
    public void onMapReady( GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Point markers are added in the order of AllDeviceHistoryList.
                try {
                    setView( markerList.indexOf(marker));
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The point is looked up again through the marker's list index. Returning false
                // lets the map also run its default click handling, which centers the marker and
                // shows its info window.
                LatLng point = new LatLng(Double.parseDouble(AllDeviceHistoryList.get( markerList.indexOf(marker)).Lat),
                        Double.parseDouble(AllDeviceHistoryList.get( markerList.indexOf(marker)).Lng));

                moveToPoint( point);
                marker.showInfoWindow();
                return false;
            }
        });
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // A non-null view from getInfoWindow replaces the whole default window, so
                // getInfoContents is not consulted. Every marker shares this one inflated view.
                return mPopupW;
            }
            @Override
            public View getInfoContents( Marker marker) {
                return null;
            }
        });
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick( LatLng latLng) {
                // Long clicks change nothing unless full screen is on in preferences.
                if(globalVariablesp.getBoolean("IsFullScreen",false))
                {
                    if(isFitstLognTouch)
                    {
                        isFitstLognTouch = false;
                        Title_layout.setVisibility(View.GONE);
                    }else {
                        isFitstLognTouch = true;
                        Title_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void getView()
    {
        ToolsClass toolsClass = new ToolsClass();
        progressDialog = toolsClass.createLoadingDialog(context,context.getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);
        // Cancelling the loading dialog, for example with the back key, cancels the running fetch.
        // cancel(true) also interrupts its thread, and a cancelled AsyncTask skips onPostExecute.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                asyncHistoryDAL.cancel(true);
            }
        });

        Title_layout=findViewById(R.id.Title_layout);
        main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
        main_title_button_left
                .setBackgroundResource(R.mipmap.title_return);
        main_title_button_left.setVisibility(View.VISIBLE);
        main_title_button_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        main_title_textview_left = (TextView) findViewById(R.id.main_title_textview_left);
        main_title_textview_left.setText(context.getResources()
                .getString(R.string.DevicesHistory_Title));
        main_title_textview_left.setVisibility(View.VISIBLE);

        main_title_button_right = (ImageView) findViewById(R.id.main_title_button_right);
        main_title_button_right
                .setBackgroundResource(R.mipmap.title_time);
        main_title_button_right.setVisibility(View.VISIBLE);
        main_title_button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the timer is stopped and the box stays checked, so the date popup's Cancel
                // can resume from timeCount.
                if(Play_CheckBox.isChecked())
                {
                    try {
                        timer.cancel();
                        task.cancel();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                ShowDatePopupWindow();

            }
        });

        main_title_button_right2 = (ImageView)findViewById(R.id.main_title_button_right2);
        main_title_button_right2.setBackgroundResource(R.mipmap.title_speed);
        main_title_button_right2.setVisibility(View.VISIBLE);
        main_title_button_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSpeedPopupWindow();
            }
        });

        Tracking_MapType_CheckBox = (CheckBox)findViewById(R.id.Tracking_MapType_CheckBox);
        Tracking_MapType_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });

        Play_CheckBox = (CheckBox)findViewById(R.id.Play_CheckBox);
        Play_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.i("playCheckBox",isChecked+"=isChecked,"+isUserCheck+"=isUserCheck");
                if(isUserCheck) {
                    // Unchecking pauses playback. When timeCount is 0, no point of the current
                    // page has been drawn yet, and the range is fetched again from StartDate.
                    if (!isChecked){
                        try {
                            timer.cancel();
                            task.cancel();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if(timeCount == 0)
                        {
                            asyncHistoryDAL = new AsyncHistoryDAL();
                            asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new String[] { StartDate});
                            progressDialog.show();
                        }
                        return;
                    }
                    // Checking again after the page has run out, or before anything was loaded
                    // (both sizes 0), wipes the map and all lists and reloads from StartDate. The
                    // running fetch is cancelled first so its page cannot land in the emptied
                    // lists.
                    if (timeCount >= CurrentDrawabledeviceHistoryList.size()) {
                        timeCount = 0;
                        pointCount = 0;
                        mMap.clear();
                        latLngList.clear();
                        currentlatLngList.clear();
                        markerList.clear();
                        GetDeviceHistoryList.clear();
                        CurrentDrawabledeviceHistoryList.clear();
                        AllDeviceHistoryList.clear();
                        asyncHistoryDAL.cancel(true);
                        asyncHistoryDAL = new AsyncHistoryDAL();
                        asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new String[]{StartDate});
                        progressDialog.show();
                        return;
                    }
                    // Otherwise playback resumes at timeCount. A cancelled java.util.Timer cannot
                    // schedule again, so a new Timer and TimerTask are made, and the first tick
                    // fires at once because the delay is 0. The try catches the
                    // NullPointerException raised when no timer exists yet.
                    try {
                        timer.cancel();
                        task.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timer = new Timer();
                    task = new TimerTask() {
                        public void run() {
                            Message message = new Message();
                            message.what = 100;
                            handler.sendMessage(message);
                        }

                    };
                    timer.schedule(task, 0, PlaySpeedGreed);
                }
            }
        });

        HistorySetting_Btn = (ImageView) findViewById(R.id.HistorySetting_Btn);
        HistorySetting_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses like the date button: the timer stops, and the settings popup's Cancel or
                // Confirm starts it again.
                if(Play_CheckBox.isChecked())
                {
                    try {
                        timer.cancel();
                        task.cancel();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                SettingPopupWindow();
            }
        });

        // Inflated without a parent, this view is handed to the map as the info window of every
        // marker.
        mPopupW = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.popwindowlayout_history, null);

        popHistoryTime = (TextView)mPopupW.findViewById(R.id.history_time);
        popHistorySpeed = (TextView)mPopupW.findViewById(R.id.history_speed);

        // These bottom-panel views are filled by setView for the point being drawn or clicked.
        History_DeviceName = (TextView)findViewById(R.id.History_DeviceName);
        History_Time = (TextView)findViewById(R.id.History_Time);
        History_Soeed = (TextView)findViewById(R.id.History_Soeed);
        History_Direction = (TextView)findViewById(R.id.History_Direction);
    }

    public void ShowDatePopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.select_date_popview, null, true);
        final RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.Date_RadioGroup);
        RadioButton Today_RadioButton = (RadioButton) view.findViewById(R.id.Today_RadioButton);
        RadioButton Yesterday_RadioButton = (RadioButton) view.findViewById(R.id.Yesterday_RadioButton);
        RadioButton BeforYesterday_RadioButton = (RadioButton) view.findViewById(R.id.BeforYesterday_RadioButton);
        RadioButton Customize_RadioButton = (RadioButton) view.findViewById(R.id.Customize_RadioButton);
        final TextView TimeFrom_TextView = (TextView) view.findViewById(R.id.TimeFrom_TextView);
        final TextView TimeTo_TextView = (TextView) view.findViewById(R.id.TimeTo_TextView);
        LinearLayout Confirm_LinearLayout = (LinearLayout) view.findViewById(R.id.Confirm_LinearLayout);
        LinearLayout Cancel_LinearLayout = (LinearLayout) view.findViewById(R.id.Cancel_LinearLayout);
        // Gray backgrounds mark the time fields as inactive; their clicks do nothing unless
        // DateTypeInt is 3.
        if(DateTypeInt==0){
            Today_RadioButton.setChecked(true);
            isCheckCustomize = false;
            TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
            TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
        }
        else if (DateTypeInt==1){
            Yesterday_RadioButton.setChecked(true);
            isCheckCustomize = false;
            TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
            TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
        }
        else if(DateTypeInt==2){
            BeforYesterday_RadioButton.setChecked(true);
            isCheckCustomize = false;
            TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
            TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
        }
        else if(DateTypeInt==3){
            Customize_RadioButton.setChecked(true);
            isCheckCustomize = true;
            TimeFrom_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);
            TimeTo_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);
            // The listener below is not set yet, so the fields show the stored custom range.
            TimeFrom_TextView.setText(new ToolsClass().getStringToCal(StartDate).substring(0, 16));
            // Both bounds are cut to 16 characters, the length of the yyyy-MM-dd HH:mm pattern
            // that the dismiss handlers parse.
            TimeTo_TextView.setText(new ToolsClass().getStringToCal(EndDate).substring(0, 16));
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // For the fixed days the fields are blanked and only DateTypeInt changes. getDate
                // computes the range on Confirm, so Cancel after a switch leaves StartDate and
                // EndDate as they were.
                if (i == R.id.Today_RadioButton) {
                    DateTypeInt=0;
                    isCheckCustomize = false;
                    TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
                    TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
                    TimeFrom_TextView.setText("");
                    TimeTo_TextView.setText("");
                } else if (i == R.id.Yesterday_RadioButton) {
                    DateTypeInt=1;
                    isCheckCustomize = false;
                    TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
                    TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
                    TimeFrom_TextView.setText("");
                    TimeTo_TextView.setText("");
                } else if (i == R.id.BeforYesterday_RadioButton) {
                    DateTypeInt=2;
                    isCheckCustomize = false;
                    TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
                    TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
                    TimeFrom_TextView.setText("");
                    TimeTo_TextView.setText("");
                }else if (i == R.id.Customize_RadioButton) {
                    DateTypeInt=3;
                    isCheckCustomize = true;
                    TimeFrom_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);
                    TimeTo_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);
                    // Choosing Customize starts from today 00:00 to the current minute and stores
                    // that range at once, so Confirm without using the pickers queries it.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date curDate = new Date(System.currentTimeMillis());
                    String StartTime = sdf.format(curDate);
                    TimeFrom_TextView.setText(StartTime + " 00:00");
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String EndTime = sdf.format(curDate);
                    TimeTo_TextView.setText(EndTime);

                    StartDate = new ToolsClass().getStringToUTC(TimeFrom_TextView.getText().toString());
                    EndDate = new ToolsClass().getStringToUTC(TimeTo_TextView.getText().toString());
                }
            }
        });

        TimeFrom_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only in custom mode. The playback timer is stopped while the picker is
                // open and starts again only through Cancel or Confirm.
                if(DateTypeInt==3)
                {
                    try {
                        timer.cancel();
                        task.cancel();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    datePicker_Pop = new DatePicker_PopView(HistoryActivity.this,TimeFrom_TextView.getText().toString());
                    datePicker_Pop
                            .showAtLocation(main_title_textview_left, Gravity.BOTTOM, 0, 0);
                    datePicker_Pop
                            .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss()
                                {
                                    Log.i("HistoryActivity", "TimeFrom_TextView="+globalVariablesp.getString("DatePickerTime", ""));
                                    // The picked value comes back through the DatePickerTime
                                    // preference, and an empty value leaves the field unchanged. A
                                    // start later than the end is refused with a dialog, while
                                    // equal times are accepted. If a string fails to parse, its
                                    // Calendar keeps the current time from getInstance.
                                    if (!globalVariablesp.getString("DatePickerTime", "").equals("")) {
                                        try
                                        {
                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                            Calendar c1 = Calendar.getInstance();
                                            Calendar c2 = Calendar.getInstance();
                                            try
                                            {
                                                c1.setTime(format.parse(globalVariablesp.getString("DatePickerTime", "")));
                                                c2.setTime(format.parse(TimeTo_TextView.getText().toString()));
                                            } catch (ParseException e)
                                            {

                                            }
                                            if (c1.compareTo(c2) > 0) {
                                                TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_StartTimeMoreThanEndTime));
                                            } else {
                                                TimeFrom_TextView.setText(globalVariablesp.getString("DatePickerTime", ""));
                                                // Both bounds are converted again from the fields,
                                                // so the stored range stays equal to the one shown.
                                                StartDate = new ToolsClass().getStringToUTC(TimeFrom_TextView.getText().toString());
                                                EndDate = new ToolsClass().getStringToUTC(TimeTo_TextView.getText().toString());
                                            }

                                        } catch (Exception e) {

                                        }

                                    }
                                }
                            });
                }
            }
        });

        TimeTo_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(DateTypeInt==3)
                {
                    try {
                        timer.cancel();
                        task.cancel();
                    }catch (Exception e){

                    }
                    datePicker_Pop = new DatePicker_PopView(HistoryActivity.this,TimeTo_TextView.getText().toString());
                    datePicker_Pop.showAtLocation(main_title_textview_left, Gravity.BOTTOM, 0, 0);
                    datePicker_Pop
                            .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss()
                                {
                                    Log.i("HistoryActivity", "TimeTo_TextView="+globalVariablesp.getString("DatePickerTime", ""));
                                    if (!globalVariablesp.getString("DatePickerTime", "").equals("")) {
                                        try
                                        {
                                            // c3 is now, formatted and parsed back to drop the
                                            // seconds. At 14:05:40 an end of 14:05 equals c3 and
                                            // passes, while 14:06 is refused. The check against
                                            // now comes before the check against the start.
                                            Date curDate = new Date(System.currentTimeMillis());
                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                            Calendar c1 = Calendar.getInstance();
                                            Calendar c2 = Calendar.getInstance();
                                            Calendar c3 = Calendar.getInstance();
                                            try
                                            {
                                                c1.setTime(format.parse(globalVariablesp.getString("DatePickerTime", "")));
                                                c2.setTime(format.parse(TimeFrom_TextView.getText().toString()));
                                                c3.setTime(format.parse(format.format(curDate)));
                                            } catch (ParseException e)
                                            {

                                            }
                                            if(c1.compareTo(c3)>0)
                                            {
                                                TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_EndTimeMoreThanCurrentTime));
                                            }
                                            else if (c1.compareTo(c2) < 0) {
                                                TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_EndTimeLessThanStartTime));
                                            }
                                            else {
                                                TimeTo_TextView.setText(globalVariablesp.getString("DatePickerTime", ""));
                                                StartDate = new ToolsClass().getStringToUTC(TimeFrom_TextView.getText().toString());
                                                EndDate = new ToolsClass().getStringToUTC(TimeTo_TextView.getText().toString());
                                            }
                                        } catch (Exception e) {

                                        }

                                    }
                                }
                            });
                }
            }
        });

        Confirm_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDate();
                isUserCheck = false;
                // The box is ticked without running the listener. The timer itself starts in
                // AsyncHistoryDAL.onPostExecute once the first page arrives. The flags and
                // counters are reset so the new route gets a start icon and a fresh line.
                Play_CheckBox.setChecked(true);
                isUserCheck = true;
                FirstLinCount = true;
                isFirstDraw = true;
                timeCount = 0;
                pointCount = 0;

                // mMap.clear removes every marker and polyline, so markerList and the point lists
                // are emptied with it to keep indices aligned from zero.
                mMap.clear();
                latLngList.clear();
                currentlatLngList.clear();
                markerList.clear();
                GetDeviceHistoryList.clear();
                CurrentDrawabledeviceHistoryList.clear();
                AllDeviceHistoryList.clear();
                // A prefetch of the previous query may still be in flight; its page must not load.
                asyncHistoryDAL.cancel(true);
                asyncHistoryDAL = new AsyncHistoryDAL();
                asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new String[]{StartDate});
                progressDialog.show();
                SelectDatePopupWindow.dismiss();
            }
        });

        Cancel_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectDatePopupWindow.dismiss();
                // Resumes only while points of the current page remain; if the page has run out,
                // the timer stays off.
                if(timeCount<CurrentDrawabledeviceHistoryList.size()) {
                    try {
                        timer.cancel();
                        task.cancel();
                    } catch (Exception e) {

                    }
                    timer = new Timer();
                    task = new TimerTask() {
                        public void run() {
                            Message message = new Message();
                            message.what = 100;
                            handler.sendMessage(message);
                        }

                    };
                    timer.schedule(task, 0, PlaySpeedGreed);
                }
            }
        });


        // Each call builds a new popup from a fresh layout, so this field holds the latest popup,
        // which Confirm and Cancel dismiss.
        SelectDatePopupWindow = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, true);
        SelectDatePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        SelectDatePopupWindow.setFocusable(true);
        SelectDatePopupWindow.setTouchable(true);
        SelectDatePopupWindow.setOutsideTouchable(true);
        SelectDatePopupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
        SelectDatePopupWindow.update();
    }

    public void ShowSpeedPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.select_speed_popview, null, true);
        final RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.Speed_RadioGroup);
        RadioButton VerySlow_RadioButton = (RadioButton) view.findViewById(R.id.VerySlow_RadioButton);
        RadioButton Slow_RadioButton = (RadioButton) view.findViewById(R.id.Slow_RadioButton);
        RadioButton Ordinary_RadioButton = (RadioButton) view.findViewById(R.id.Ordinary_RadioButton);
        RadioButton Fast_RadioButton = (RadioButton) view.findViewById(R.id.Fast_RadioButton);
        RadioButton VeryFast_RadioButton = (RadioButton) view.findViewById(R.id.VeryFast_RadioButton);

        // The periods are milliseconds per point, from 1000 for very slow down to 200 for very
        // fast. A 200-point page takes 200 seconds at 1000 and 40 seconds at 200. Any other value
        // ticks no button.
        if(PlaySpeedGreed==1000){
            VerySlow_RadioButton.setChecked(true);
        }
        else if (PlaySpeedGreed==800){
            Slow_RadioButton.setChecked(true);
        }
        else if(PlaySpeedGreed==600){
            Ordinary_RadioButton.setChecked(true);
        }
        else if(PlaySpeedGreed==400){
            Fast_RadioButton.setChecked(true);
        }
        else if(PlaySpeedGreed==200){
            VeryFast_RadioButton.setChecked(true);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.VerySlow_RadioButton) {
                    PlaySpeedGreed = 1000;
                    SelectSpeedPopupWindow.dismiss();
                } else if (i == R.id.Slow_RadioButton) {
                    PlaySpeedGreed = 800;
                    SelectSpeedPopupWindow.dismiss();
                } else if (i == R.id.Ordinary_RadioButton) {
                    PlaySpeedGreed = 600;
                    SelectSpeedPopupWindow.dismiss();
                }else if (i == R.id.Fast_RadioButton) {
                    PlaySpeedGreed = 400;
                    SelectSpeedPopupWindow.dismiss();
                }else if (i == R.id.VeryFast_RadioButton) {
                    PlaySpeedGreed = 200;
                    SelectSpeedPopupWindow.dismiss();
                }
                // A new period takes effect only through a new schedule. Running playback with
                // loaded data gets a new Timer at once; otherwise the value is used the next time
                // a timer is scheduled.
                if (Play_CheckBox.isChecked() && AllDeviceHistoryList.size() > 0) {
                    try {
                        timer.cancel();
                        task.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timer = new Timer();
                    task = new TimerTask() {
                        public void run() {
                            Message message = new Message();
                            message.what = 100;
                            handler.sendMessage(message);
                        }

                    };
                    Log.i("PlaySpeedGreed", "PlaySpeedGreed="+PlaySpeedGreed);
                    timer.schedule(task, 0, PlaySpeedGreed);
                }
            }
        });

        SelectSpeedPopupWindow = new PopupWindow(view, ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, true);
        SelectSpeedPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        SelectSpeedPopupWindow.setFocusable(true);
        SelectSpeedPopupWindow.setTouchable(true);
        SelectSpeedPopupWindow.setOutsideTouchable(true);
        SelectSpeedPopupWindow.showAsDropDown(main_title_button_right2, 0, 20);
        SelectSpeedPopupWindow.update();
    }

    public void SettingPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.history_setting_view, null, true);
        final RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.PlayMode_RadioGroup);
        RadioButton PlayMode_Line_RadioButton = (RadioButton) view.findViewById(R.id.PlayMode_Line_RadioButton);
        RadioButton PlayMode_Dot_RadioButton = (RadioButton) view.findViewById(R.id.PlayMode_Dot_RadioButton);
        RadioButton PlayMode_DotAndLine_RadioButton = (RadioButton) view.findViewById(R.id.PlayMode_DotAndLine_RadioButton);
        // Reloaded from preferences so that an unconfirmed choice from a previous opening of the
        // popup is dropped, and Confirm stores what the popup shows.
        PlayMode = globalVariablesp.getInt("PlayModeInt",PlayMode);
        InfoWindowCheck = globalVariablesp.getBoolean("InfoWindowCheck", InfoWindowCheck);
        ShowLBSCheck = globalVariablesp.getBoolean("ShowLBSCheck", ShowLBSCheck);
        // Mode 0 keeps only the start marker and the current marker visible and draws the line.
        // Mode 1 keeps every marker and draws no line. Mode 2 keeps every marker and draws the
        // line. A stored value outside 0 to 2 ticks no button.
        switch (globalVariablesp.getInt("PlayModeInt",PlayMode)) {
            case 0:
                PlayMode_Line_RadioButton.setChecked(true);
                break;
            case 1:
                PlayMode_Dot_RadioButton.setChecked(true);
                break;
            case 2:
                PlayMode_DotAndLine_RadioButton.setChecked(true);
                break;
        }
        // Choices here only change the fields; nothing is stored or redrawn until Confirm_Text.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.PlayMode_Line_RadioButton) {
                    PlayMode = 0;
                } else if (i == R.id.PlayMode_Dot_RadioButton) {
                    PlayMode = 1;
                } else if (i == R.id.PlayMode_DotAndLine_RadioButton) {
                    PlayMode = 2;
                }
            }
        });

        final CheckBox InfoWindowCheckSwitchButton = (CheckBox) view.findViewById(R.id.InfoWindowCheckSwitchButton);
        InfoWindowCheckSwitchButton.setChecked(globalVariablesp.getBoolean("InfoWindowCheck", true));
        InfoWindowCheckSwitchButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked)
                    {
                        InfoWindowCheck = isChecked;
                    }
                });

        final CheckBox ShowLBSCheckSwitchButton = (CheckBox) view.findViewById(R.id.ShowLBSCheckSwitchButton);
        ShowLBSCheckSwitchButton.setChecked(globalVariablesp.getBoolean("ShowLBSCheck", ShowLBSCheck));
        ShowLBSCheckSwitchButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked)
                    {
                        ShowLBSCheck = isChecked;
                    }
                });

        TextView Cancel_Text = (TextView)view.findViewById(R.id.Cancel_Text);
        Cancel_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingPopupWindow.dismiss();
                // Resumes playback under the same rule as the date popup's Cancel, with the
                // choices left unsaved.
                if(timeCount<CurrentDrawabledeviceHistoryList.size()) {
                    try {
                        timer.cancel();
                        task.cancel();
                    } catch (Exception e) {

                    }
                    timer = new Timer();
                    task = new TimerTask() {
                        public void run() {
                            Message message = new Message();
                            message.what = 100;
                            handler.sendMessage(message);
                        }

                    };
                    timer.schedule(task, 0, PlaySpeedGreed);
                }
            }
        });

        TextView Confirm_Text = (TextView)view.findViewById(R.id.Confirm_Text);
        Confirm_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingPopupWindow.dismiss();
                // The three settings are saved with a synchronous commit before the reload starts,
                // because the fetch reads ShowLBSCheck and UIChangedHandler reads PlayModeInt from
                // preferences rather than from the fields.
                globalVariablesp.edit().putInt("PlayModeInt", PlayMode)
                        .putBoolean("InfoWindowCheck", InfoWindowCheck)
                        .putBoolean("ShowLBSCheck", ShowLBSCheck).commit();
                isUserCheck = false;
                Play_CheckBox.setChecked(true);
                isUserCheck = true;
                FirstLinCount = true;
                isFirstDraw = true;
                timeCount = 0;
                pointCount = 0;

                mMap.clear();
                latLngList.clear();
                currentlatLngList.clear();
                markerList.clear();
                GetDeviceHistoryList.clear();
                CurrentDrawabledeviceHistoryList.clear();
                AllDeviceHistoryList.clear();
                // A prefetch of the previous query may still be in flight; its page must not load.
                asyncHistoryDAL.cancel(true);
                asyncHistoryDAL = new AsyncHistoryDAL();
                asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new String[]{StartDate});
                progressDialog.show();
            }
        });

        SettingPopupWindow = new PopupWindow(view, ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, true);
        SettingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        SettingPopupWindow.setFocusable(true);
        SettingPopupWindow.setTouchable(true);
        SettingPopupWindow.setOutsideTouchable(true);
        SettingPopupWindow.showAtLocation(main_title_textview_left,
                Gravity.CENTER, 0, 0);
        SettingPopupWindow.update();
    }

    /**
     * Adds a new 10-pixel polyline through the given points on top of any earlier ones; only
     * mMap.clear removes them.
     */
    private void drawLine(List<LatLng> lat) {
            mMap.addPolyline(new PolylineOptions()
                    .width(10)
                    .color(0xAA00FF00)
                    .addAll(lat));
    }

    /**
     * Fills the bottom panel from AllDeviceHistoryList at itemPosition, and
     * ToolsClass.returnDirection turns Course into the direction text. The speed text ends with a
     * comma because the direction follows it. Any exception, such as an index outside the list, is
     * printed and leaves the panel's earlier text.
     */
    private void setView(int itemPosition){
        try {
            History_DeviceName.setText(globalVariablesp.getString("DeviceName", ""));
            History_Time.setText(new ToolsClass().getStringToCal(AllDeviceHistoryList.get(itemPosition).Time));
            History_Soeed.setText(getResources().getString(R.string.DevicesHistory_PopuView_Speed)
                            + AllDeviceHistoryList.get(itemPosition).Speed
                            + getResources().getString(R.string.DevicesHistory_PopuView_SpeedUnit)
                            +",");
            String Direction = new ToolsClass()
                    .returnDirection(context, AllDeviceHistoryList.get(itemPosition).Course);
            History_Direction.setText(getResources().getString(R.string.DevicesHistory_PopuView_Direction)+Direction);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The first call zooms to level 15, and later calls only pan, which keeps the user's zoom.
     * isFirst is not reset by reloads, so a new range keeps the current zoom too.
     */
    private void moveToPoint(LatLng pp){
        if(isFirst){
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pp, 15));
            isFirst = false;
        }else{
            mMap.moveCamera(CameraUpdateFactory.newLatLng(pp));
        }

    }

    /**
     * For DateTypeInt 0, 1 and 2, sets the range to the whole local day 0, 1 or 2 days back, from
     * 00:00 to 23:59 before getStringToUTC. For 3 it leaves the custom range set in the popup.
     * Calendar.add with DATE crosses month and year ends, so one day back from the 1st is the last
     * day of the previous month.
     */
    public void getDate()
    {
        if(DateTypeInt==0) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate = new Date(System.currentTimeMillis());
                StartDate = new ToolsClass().getStringToUTC(sdf.format(curDate)+ " 00:00");
                EndDate = new ToolsClass().getStringToUTC(sdf.format(curDate)+ " 23:59");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(DateTypeInt==1) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -1);
                StartDate = new ToolsClass().getStringToUTC(sdf.format(cal.getTime())+ " 00:00");
                EndDate = new ToolsClass().getStringToUTC(sdf.format(cal.getTime())+ " 23:59");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(DateTypeInt==2) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -2);
                StartDate = new ToolsClass().getStringToUTC(sdf.format(cal.getTime())+ " 00:00");
                EndDate = new ToolsClass().getStringToUTC(sdf.format(cal.getTime())+ " 23:59");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Treats time as milliseconds since the epoch and keeps only minutes and seconds in the
     * default time zone. Where the zone offset is whole hours, 90000 gives 01:30. Values of an
     * hour or more wrap, so 3690000 also gives 01:30.
     */
    public String getTimeFromInt(int time){
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        String hms = formatter.format(time);
        Log.i("getTimeFromInt","hms="+hms);
        return hms;
    }

    /**
     * Shows the message with one confirm button and an empty title. setCancelable(false) blocks
     * the back key and outside touches, so only that button closes it.
     */
    public void TipsAlertDialog(String configText)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(configText);
        builder.setTitle("");
        builder.setPositiveButton(context.getResources().getString(R.string.app_Confirm),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,
                                        int which)
                    {

                    }
                });
        builder.create().show();
        builder.create().dismiss();
    }

    /**
     * Waits 500 ms on a pool thread, then opens the date popup on the UI thread; the returned
     * result is always null.
     */
    class AsyncSelectDatePopupWindow extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            ShowDatePopupWindow();
        }
    }

    /**
     * Fetches one page for the DeviceID in preferences, from the given start time to EndDate, with
     * SelectCount sent as the count. onPostExecute uses timeCount to tell a first load from a
     * prefetch made during playback.
     */
    class AsyncHistoryDAL extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... Starttime) {
            // The LBS flag is read from preferences at request time, falling back to the field,
            // and sent as 1 or 0.
            if(globalVariablesp.getBoolean("ShowLBSCheck", ShowLBSCheck)){
                IsShowLBS = 1;
            }else {
                IsShowLBS = 0;
            }
            // onPostExecute reads the parsed reply back from this field through
            // returnReturnHistoryListModel after History has run.
            historyDAL = new HistoryDAL();
            historyModel.DeviceId = globalVariablesp.getInt("DeviceID", -1);
            historyModel.StartTime = Starttime[0];
            historyModel.EndTime = EndDate;
            historyModel.MapType = Constant.MapType;
            historyModel.ShowLbs = IsShowLBS;
            historyModel.SelectCount = SelectCount;
            historyModel.Token = globalVariablesp.getString("Access_Token", "");
            return historyDAL.History(historyModel);
        }

        @Override
        protected void onPostExecute(String result)
        {
            // On NetworkError, playback is marked stopped without running the listener, and the
            // waiting page is dropped. A running timer is not cancelled here, so it plays out the
            // current page and then ends at the empty swap.
            if ("NetworkError".equals(result)) {
                isUserCheck = false;
                Play_CheckBox.setChecked(false);
                isUserCheck = true;
                FirstLinCount = true;
                isFirstDraw = true;
                try {
                    GetDeviceHistoryList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
            } else {
                ReturnHistoryListModel returnHistoryListModel = historyDAL.returnReturnHistoryListModel();

                try {
                    // State_0 and State_100 both count as success.
                    if (returnHistoryListModel.State == Constant.State_0 || returnHistoryListModel.State == Constant.State_100) {
                        GetDeviceHistoryList = returnHistoryListModel.Items;
                        // timeCount 0 means no page is being played, so this is a first load and
                        // playback starts at once. During playback timeCount is above 0, and the
                        // page only waits in GetDeviceHistoryList until UIChangedHandler swaps it
                        // in.
                        if (timeCount == 0 && GetDeviceHistoryList.size() > 0) {
                            isUserCheck = false;
                            Play_CheckBox.setChecked(true);
                            isUserCheck = true;
                            FirstLinCount = true;
                            isFirstDraw = true;
                            timer = new Timer();
                            task = new TimerTask() {
                                public void run() {
                                    Message message = new Message();
                                    message.what = 100;
                                    handler.sendMessage(message);
                                }

                            };
                            timer.schedule(task, 0, PlaySpeedGreed);
                        } else if (timeCount == 0 && GetDeviceHistoryList.size() == 0) {
                            // An empty first page shows a failure dialog and leaves playback
                            // stopped.
                            isUserCheck = false;
                            Play_CheckBox.setChecked(false);
                            isUserCheck = true;
                            FirstLinCount = true;
                            isFirstDraw = true;
                            GetDeviceHistoryList.clear();
                            TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_GetDataFailure));
                        }
                    } else {
                        // Any other state reports a failure only when nothing has been loaded yet.
                        // A failed prefetch is ignored, so playback ends after the current page.
                        if (AllDeviceHistoryList.size() == 0) {
                            isUserCheck = false;
                            Play_CheckBox.setChecked(false);
                            isUserCheck = true;
                            FirstLinCount = true;
                            isFirstDraw = true;
                            GetDeviceHistoryList.clear();
                            TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_GetDataFailure));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Dismissed in every outcome, including prefetches that never showed the dialog.
            progressDialog.dismiss();
        }
    }

    // Forwards each playback timer tick to the UI handler.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handler() without a Looper binds to the thread that creates the activity, the main
            // thread. This forwarding therefore runs on the UI thread, while the TimerTask runs on
            // the Timer's own thread and does not touch the map.
            if (msg.what == 100) {
                Message msg1= UIChangedHandler.obtainMessage();
                UIChangedHandler.sendMessage(msg1);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Draws one point per message and handles the page swap, the start and end icons, the route
     * line and the next-page prefetch. marker holds the last marker added.
     */
    class UIChangedHandler extends Handler{
        private Marker marker;
        public void handleMessage(Message msg){
            try {
                Log.i("HistoryActivity",
                        "UIChangedHandler---timeCount="+timeCount+",size="+ CurrentDrawabledeviceHistoryList.size());
                // An empty or fully played page triggers the swap: the waiting page is appended to
                // AllDeviceHistoryList, copied into CurrentDrawabledeviceHistoryList and then
                // emptied. Example: with a 200-point page played and 150 points waiting,
                // AllDeviceHistoryList grows from 200 to 350 and timeCount restarts at 0. If
                // nothing was waiting, the page stays empty and the else branch below ends
                // playback.
                if (CurrentDrawabledeviceHistoryList.size() == 0 ||
                        timeCount == CurrentDrawabledeviceHistoryList.size()) {
                    FirstLinCount = true;
                    currentlatLngList.clear();
                    AllDeviceHistoryList.addAll(GetDeviceHistoryList);
                    CurrentDrawabledeviceHistoryList.clear();
                    CurrentDrawabledeviceHistoryList.addAll(GetDeviceHistoryList);
                    timeCount = 0;
                    GetDeviceHistoryList.clear();
                }

                if (timeCount < CurrentDrawabledeviceHistoryList.size()) {
                    HistoryListModel historyListModel = CurrentDrawabledeviceHistoryList.get(timeCount);

                    // DataType "1" gets the GPS icon, and any other value gets the LBS icon.
                    if(historyListModel.DataType.equals("1"))
                    {
                        drawable = getResources().getDrawable(R.mipmap.device_location_gps);
                        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.device_location_gps);
                    }else{
                        drawable = getResources().getDrawable(R.mipmap.device_location_lbs);
                        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.device_location_lbs);
                    }
                    double lat = Double.parseDouble(historyListModel.Lat);
                    double lng = Double.parseDouble(historyListModel.Lng);
                    LatLng pp = new LatLng(lat,lng);

                    // In line mode, PlayModeInt 0 or any value other than 1 and 2, the previous
                    // marker is hidden so a single marker appears to move. The size check spares
                    // index 0: at pointCount 1 there is only one marker, so the start marker stays
                    // visible. From pointCount 2 on, marker pointCount-1 is hidden.
                    if(globalVariablesp.getInt("PlayModeInt", PlayMode)!=1 &&
                            globalVariablesp.getInt("PlayModeInt", PlayMode)!=2 && markerList.size()>1){
                        Log.i("HistoryActivity", "pointCount="+pointCount+",markerList.size()="+markerList.size());
                        markerList.get(pointCount-1).setVisible(false);
                    }

                    // The start icon goes only on the first point after a reload or stop, which
                    // are what set isFirstDraw. Example: a 120-point first page is shorter than
                    // SelectCount 200, so its point 119 gets the end icon. A full 200-point page
                    // never does, and playback goes on with the next page.
                    if(isFirstDraw){
                        if(timeCount==0){
                            isFirstDraw = false;
                            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_st);
                            statrDrawLatLng = pp;
                        }
                    }else {
                        // Only a page shorter than SelectCount points is treated as the last one,
                        // and the end icon goes on its final point.
                        if(CurrentDrawabledeviceHistoryList.size()<SelectCount && timeCount == (CurrentDrawabledeviceHistoryList.size()-1)){
                            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_en);
                            endDrawLatLng = pp;
                        }
                    }

                    // Anchor 0.5, 0.5 places the info window at the center of the icon.
                    marker = mMap.addMarker(new MarkerOptions().position(pp)
                            .icon(bitmapDescriptor)
                            .infoWindowAnchor(0.5f, 0.5f));
                    markerList.add(marker);

                    // pointCount still equals the new marker's index here, because both counters
                    // rise only at the end of the tick.
                    setView(pointCount);
                    Log.e("yoyo","zhixing"+pp);
                    moveToPoint(pp);

                }else{
                    // Reached when no page was waiting at the swap. Playback ends, the box is
                    // unchecked silently, the timer stops and an end dialog shows. Checking the
                    // box again then reloads from StartDate, because timeCount is not below the
                    // empty page's size.
                    isUserCheck = false;
                    Play_CheckBox.setChecked(false);
                    isUserCheck = true;
                    FirstLinCount = true;
                    isFirstDraw = true;
                    try {
                        timer.cancel();
                        task.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TipsAlertDialog(getResources().getString(R.string.DevicesHistory_PlayEnd));
                }
                // In modes 0 and 2 the route is drawn once per page. The swap sets FirstLinCount
                // and empties currentlatLngList, and getLatLngList then adds every point of
                // AllDeviceHistoryList, including points of the current page not yet reached. A
                // single point draws no line.
                if ((globalVariablesp.getInt("PlayModeInt", PlayMode)==2 ||
                        globalVariablesp.getInt("PlayModeInt", PlayMode)==0) && FirstLinCount) {
                    Log.i("HistoryActivity", "FirstLinCount="+String.valueOf(FirstLinCount));
                    FirstLinCount = false;
                    getLatLngList(AllDeviceHistoryList);
                    if(currentlatLngList.size()>=2)
                    {
                        drawLine(currentlatLngList);
                    }
                }
                // Halfway through a full page, request the next page starting at its last point.
                if (timeCount == (int)Math.ceil(CurrentDrawabledeviceHistoryList.size()/2)
                        && CurrentDrawabledeviceHistoryList.size()>0
                        && CurrentDrawabledeviceHistoryList.size() == SelectCount) {
                    // size/2 is integer division done before Math.ceil, so a 200-point page
                    // prefetches at timeCount 100. The request keeps EndDate, so pages follow one
                    // another until a short page arrives.
                    asyncHistoryDAL = new AsyncHistoryDAL();
                    asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(),
                            new String[]{CurrentDrawabledeviceHistoryList.get(CurrentDrawabledeviceHistoryList.size() - 1).Time});
                }
                timeCount++;
                pointCount++;
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Appends to currentlatLngList rather than replacing it. The swap and the reload paths empty
     * the list first, so each redraw holds every loaded point once, in order.
     */
    private void getLatLngList(List<HistoryListModel> list) {
        for (int i = 0; i < list.size(); i++) {
            double lat = Double.parseDouble(list.get(i).Lat);
            double lng = Double.parseDouble(list.get(i).Lng);
            LatLng latLng = new LatLng(lat,lng);
            currentlatLngList.add(latLng);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    // The playback timer runs on its own thread and would go on ticking after the screen is left.
    @Override
    protected void onDestroy() {
        // The try also covers leaving the screen before any playback, while timer and task are
        // still null.
        try {
            timer.cancel();
            task.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
