/*
 * Shows and edits the push-notification settings of the logged-in user or device: three checkboxes
 * for push, sound and the quiet-hours window, plus two time rows for that window's start and end.
 * onCreate reads the login type, id and token from shared preferences and starts
 * AsyncGetPushSettingDAL. When that load succeeds, it replaces savePushSettingModel with the
 * server's item and sets the widgets to match. Each later edit writes into that same
 * savePushSettingModel, cancels any running AsyncSavePushSettingDAL and starts a new one, so the
 * model always holds what the next save sends. IsCheck turns off the checkbox listeners while the
 * load sets the boxes itself.
 */
package www.ZKXT.istartracker.com.Activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.concurrent.Executors;

import www.ZKXT.istartracker.com.Logic.GetPushSettingDAL;
import www.ZKXT.istartracker.com.Logic.SavePushSettingDAL;
import www.ZKXT.istartracker.com.Model.GetPushSettingModel;
import www.ZKXT.istartracker.com.Model.ReturnSavePushSettingModel;
import www.ZKXT.istartracker.com.Model.SavePushSettingModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.SwipeBackActivity;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

public class NotificationCenterActivity extends SwipeBackActivity {
    private ImageView main_title_button_left=null,main_title_button_right;//返回键
    private TextView main_title_textview_left;
    /**
     * Each checkbox mirrors one savePushSettingModel flag: News to IsPush, Sound to Sound,
     * NoDisturb to AllDayPush.
     */
    private CheckBox NewsCheckSwitchButton,SoundCheckSwitchButton,NoDisturbCheckSwitchButton;

    private RelativeLayout StarTime_RelativeLayout,EndTime_RelativeLayout;
    private TextView StarTime_TextView,EndTime_TextView;
    private StartTimePickerFragment startTimePickerFragment;
    private EndTimePickerFragment endTimePickerFragment;
    /**
     * The picker's current start and end times, kept as numbers so a newly opened picker starts
     * from the last value. They default to 22:00 and 08:00 and go back to that whenever a load
     * reports AllDayPush false.
     */
    private int startHour = 22; //时
    private int startMinute = 00; //分
    private int endHour = 8; //时
    private int endMinute = 00; //分
    private Button Notificationcenter_Confirm;

    /**
     * Both stay at the int default 0 if the stored LoginType matches neither constant, because
     * onCreate then skips both branches.
     */
    private int LoginType;//登录类型
    private int Id;//用户或设备ID
    private SharedPreferences globalVariablesp;
    private String Token="";

    private Dialog progressDialog;
    private Context context;

    private PullToRefreshScrollView mPullRefreshScrollView;//下拉刷新
    private ScrollView mScrollView;//滑动控件

    /**
     * Each task's doInBackground puts a new DAL into these fields, and its onPostExecute reads
     * returnState back from the same field.
     */
    private SavePushSettingDAL savePushSettingDAL;
    private SavePushSettingModel savePushSettingModel;
    private GetPushSettingDAL getPushSettingDAL;
    private GetPushSettingModel getPushSettingModel;
    private AsyncSavePushSettingDAL asyncSavePushSettingDAL;
    private AsyncGetPushSettingDAL asyncGetPushSettingDAL;

    /**
     * True while a user is toggling; AsyncGetPushSettingDAL sets it false around each setChecked
     * call so those calls don't trigger a save.
     */
    private Boolean IsCheck=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_center);
        globalVariablesp = getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);
        context = this;
        savePushSettingDAL=new SavePushSettingDAL();
        savePushSettingModel=new SavePushSettingModel();
        asyncSavePushSettingDAL=new AsyncSavePushSettingDAL();
        getPushSettingDAL=new GetPushSettingDAL();
        asyncGetPushSettingDAL=new AsyncGetPushSettingDAL();
        getPushSettingModel=new GetPushSettingModel();
        // The stored login type picks the id key: UserID for a user login, DeviceID for a device
        // login. A missing key gives -1.
        if (globalVariablesp.getInt("LoginType",-1)== Constant.LoginType_User){
            LoginType=Constant.LoginType_User;
            Id = globalVariablesp.getInt("UserID",-1);
        }else if (globalVariablesp.getInt("LoginType",-1)== Constant.LoginType_Device){
            LoginType=Constant.LoginType_Device;
            Id = globalVariablesp.getInt("DeviceID",-1);
        }
        // Of the login values, only Id goes into the save model here. The get model receives Id,
        // LoginType and Token.
        savePushSettingModel.Id=Id;
        Token = globalVariablesp.getString("Access_Token", "");
        getPushSettingModel.Id=Id;
        getPushSettingModel.LoginType=LoginType;
        getPushSettingModel.Token=Token;
        // Must run before the load starts, since the load's onPostExecute touches the widgets and
        // progressDialog that getView creates.
        getView();
        // An AsyncTask runs only once, so every run in this class uses a new instance. Each run
        // also gets its own cached thread pool, so it never waits behind AsyncTask's shared serial
        // executor.
        asyncGetPushSettingDAL=new AsyncGetPushSettingDAL();
        asyncGetPushSettingDAL.executeOnExecutor(Executors.newCachedThreadPool());
        // The load's onPostExecute dismisses this dialog on every outcome.
        progressDialog.show();
    }

    private void getView() {
        ToolsClass toolsClass = new ToolsClass();
        progressDialog = toolsClass.createLoadingDialog(this, context.getResources().getString(R.string.app_Loding));
        // With cancelling turned off, back presses can't close the loading dialog while a request
        // is running.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) stops onPostExecute from running for either task, so neither one
                // dismisses the dialog or shows a toast afterwards.
                asyncGetPushSettingDAL.cancel(true);
                asyncSavePushSettingDAL.cancel(true);
            }
        });

        main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
        main_title_button_left.setBackgroundResource(R.mipmap.title_return);
        main_title_button_left.setVisibility(View.VISIBLE);
        main_title_button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        main_title_textview_left = (TextView) findViewById(R.id.main_title_textview_left);
        main_title_textview_left.setText(context.getResources().getString(R.string.NotificationCenter_Title));
        main_title_textview_left.setVisibility(View.VISIBLE);

        main_title_button_right=(ImageView)findViewById(R.id.main_title_button_right);
        main_title_button_right.setImageResource(R.mipmap.app_tick);
        main_title_button_right.setVisibility(View.VISIBLE);
        main_title_button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the previous save first means only the newest save's onPostExecute
                // runs. On the first click the field still holds the unexecuted instance from
                // onCreate, and the empty catch ignores any error from that call.
                try { asyncSavePushSettingDAL.cancel(true); } catch (Exception e) {}
                asyncSavePushSettingDAL=new AsyncSavePushSettingDAL();
                asyncSavePushSettingDAL.executeOnExecutor(Executors.newCachedThreadPool());
                progressDialog.show();
            }
        });


        mPullRefreshScrollView = (PullToRefreshScrollView) this.findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ScrollView> refreshView) {
                // A pull reloads settings without the loading dialog. The load's onPostExecute
                // ends the pull spinner.
                try { asyncGetPushSettingDAL.cancel(true); } catch (Exception e) { e.printStackTrace(); }
                asyncGetPushSettingDAL=new AsyncGetPushSettingDAL();
                asyncGetPushSettingDAL.executeOnExecutor(Executors.newCachedThreadPool());
            }
        });


        NewsCheckSwitchButton=(CheckBox)findViewById(R.id.NewsCheckSwitchButton);
        NewsCheckSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skipped while the load sets the box itself, so a loaded value is never sent
                // straight back to the server.
                if (IsCheck==true){
                    if (isChecked) {
                    savePushSettingModel.IsPush = true;
                    } else {
                        savePushSettingModel.IsPush = false;
                    }
                    // Same cancel-then-restart pattern as the tick button: one save per change,
                    // with only the latest one reporting.
                    try {
                        asyncSavePushSettingDAL.cancel(true);
                    } catch (Exception e) {
                    }
                    asyncSavePushSettingDAL = new AsyncSavePushSettingDAL();
                    asyncSavePushSettingDAL.executeOnExecutor(Executors.newCachedThreadPool());
                    progressDialog.show();
                }
            }
        });
        SoundCheckSwitchButton=(CheckBox)findViewById(R.id.SoundCheckSwitchButton);
        SoundCheckSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (IsCheck==true) {
                    if (isChecked) {
                        savePushSettingModel.Sound = true;
                    } else {
                        savePushSettingModel.Sound = false;
                    }
                    try {
                        asyncSavePushSettingDAL.cancel(true);
                    } catch (Exception e) {
                    }
                    asyncSavePushSettingDAL = new AsyncSavePushSettingDAL();
                    asyncSavePushSettingDAL.executeOnExecutor(Executors.newCachedThreadPool());
                    progressDialog.show();
                }
            }
        });
        NoDisturbCheckSwitchButton=(CheckBox)findViewById(R.id.NoDisturbCheckSwitchButton);
        NoDisturbCheckSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked sets AllDayPush true and shows the two time rows. Unchecked hides them,
                // but StartTime and EndTime keep their values in the model.
                if (IsCheck==true) {
                    if (isChecked) {
                        savePushSettingModel.AllDayPush = true;
                        // Takes the times from the text views, which hold either the loaded times
                        // or the 22:00/08:00 defaults. These views are assigned later in getView,
                        // but the listener only runs after getView has returned.
                        savePushSettingModel.StartTime=StarTime_TextView.getText().toString().trim();
                        savePushSettingModel.EndTime=EndTime_TextView.getText().toString().trim();
                        StarTime_RelativeLayout.setVisibility(View.VISIBLE);
                        EndTime_RelativeLayout.setVisibility(View.VISIBLE);
                    } else {
                        savePushSettingModel.AllDayPush = false;
                        StarTime_RelativeLayout.setVisibility(View.GONE);
                        EndTime_RelativeLayout.setVisibility(View.GONE);
                    }
                    try {
                        asyncSavePushSettingDAL.cancel(true);
                    } catch (Exception e) {
                    }
                    asyncSavePushSettingDAL = new AsyncSavePushSettingDAL();
                    asyncSavePushSettingDAL.executeOnExecutor(Executors.newCachedThreadPool());
                    progressDialog.show();
                }
            }
        });

        StarTime_RelativeLayout=(RelativeLayout) findViewById(R.id.StarTime_RelativeLayout);
        StarTime_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new fragment is built from the current startHour and startMinute on every
                // click, so the picker opens at the last chosen or loaded time.
                startTimePickerFragment = new StartTimePickerFragment(startHour,startMinute);
                // Shown without the FragmentManager, which refuses a fragment that is an inner class.
                startTimePickerFragment.onCreateDialog(null).show();
            }
        });
        EndTime_RelativeLayout=(RelativeLayout) findViewById(R.id.EndTime_RelativeLayout);
        EndTime_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endTimePickerFragment = new EndTimePickerFragment(endHour,endMinute);
                endTimePickerFragment.onCreateDialog(null).show();
            }
        });
        StarTime_TextView=(TextView)findViewById(R.id.StarTime_TextView);
        EndTime_TextView=(TextView)findViewById(R.id.EndTime_TextView);

        Notificationcenter_Confirm=(Button)findViewById(R.id.Notificationcenter_Confirm);
        Notificationcenter_Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This save shows no loading dialog. The dismiss in onPostExecute then closes only
                // one left open by a save it cancels.
                try { asyncSavePushSettingDAL.cancel(true); } catch (Exception e) {}
                asyncSavePushSettingDAL=new AsyncSavePushSettingDAL();
                asyncSavePushSettingDAL.executeOnExecutor(Executors.newCachedThreadPool());
            }
        });

    }

    // 开始时间选择器和结束时间选择器代码----------------------------------------------------------------------------------------------
    /**
     * time picker dialog start fragment
     */
    public class StartTimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        /**
         * Time given to the constructor; onCreateDialog copies it into the activity fields and
         * opens the picker there.
         */
        int thisHour;
        int thisMinute;
        public StartTimePickerFragment(int hour,int minute) {
            thisHour = hour;
            thisMinute = minute;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            startHour = thisHour;
            startMinute = thisMinute;
            // The final true selects the 24-hour view, matching the zero-padded HH:mm strings
            // built in onTimeSet.
            return new TimePickerDialog(context, this, startHour,
                    startMinute, true);
        }

        @Override
        public void onTimeSet(TimePicker tp, int hour, int minute) {
            // Stored so the next time the picker opens, it starts at this choice.
            startHour = hour;
            startMinute = minute;
            String hourString="";
            String minuteString="";
            // Pads hour and minute to two digits, for example 7 and 5 give "07:05" and 22 and 30
            // give "22:30". The load parses this fixed width back with subSequence(0,2) and
            // subSequence(3,5).
            if (startHour<10){
                hourString="0"+startHour;
            }else {
                hourString=""+startHour;
            }
            if (startMinute<10){
                minuteString="0"+startMinute;
            }else {
                minuteString=""+startMinute;
            }
            StarTime_TextView.setText(hourString+":"+minuteString);
            // Picking a time saves right away, whatever the NoDisturb box shows.
            savePushSettingModel.StartTime=hourString+":"+minuteString;
            try { asyncSavePushSettingDAL.cancel(true); } catch (Exception e) { }
            asyncSavePushSettingDAL=new AsyncSavePushSettingDAL();
            asyncSavePushSettingDAL.executeOnExecutor(Executors.newCachedThreadPool());
            progressDialog.show();
        }
    }

    /**
     * time picker dialog end fragment
     */
    public class EndTimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        /**
         * Same role as in StartTimePickerFragment, but for endHour and endMinute.
         */
        int thisHour;
        int thisMinute;
        public EndTimePickerFragment(int hour,int minute) {
            thisHour = hour;
            thisMinute = minute;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Writes the snapshot back into endHour and endMinute before building the 24-hour
            // picker.
            endHour = thisHour;
            endMinute = thisMinute;
            return new TimePickerDialog(context, this, endHour,
                    endMinute, true);
        }

        @Override
        public void onTimeSet(TimePicker tp, int hour, int minute) {
            // Same zero-padding and immediate save as the start picker, applied to EndTime.
            endHour = hour;
            endMinute = minute;
            String hourString="";
            String minuteString="";
            if (endHour<10){
                hourString="0"+endHour;
            }else {
                hourString=""+endHour;
            }
            if (endMinute<10){
                minuteString="0"+endMinute;
            }else {
                minuteString=""+endMinute;
            }
            EndTime_TextView.setText(hourString+":"+minuteString);
            savePushSettingModel.EndTime=hourString+":"+minuteString;
            try { asyncSavePushSettingDAL.cancel(true); } catch (Exception e) { }
            asyncSavePushSettingDAL=new AsyncSavePushSettingDAL();
            asyncSavePushSettingDAL.executeOnExecutor(Executors.newCachedThreadPool());
            progressDialog.show();
        }
    }

    /**
     * 获取设置
     *
     */
    class AsyncGetPushSettingDAL extends AsyncTask<Integer, String, String> {
        /**
         * Loads the settings on a worker thread, then applies them to the widgets on the UI
         * thread.
         */
        @Override
        protected String doInBackground(Integer... params) {
            // The string "NetworkError" as the result means the request failed; any other result
            // makes onPostExecute read returnState from this DAL.
            getPushSettingDAL = new GetPushSettingDAL();
            return getPushSettingDAL.GetPushSetting(getPushSettingModel);
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("NetworkError")) {
                // Only Constant.State_0 applies the loaded settings. Any other state leaves the
                // widgets unchanged and shows no message.
                if (getPushSettingDAL.returnState() == Constant.State_0) {
                    ReturnSavePushSettingModel returnSavePushSettingModel=getPushSettingDAL.returnSavePushSettingModel();
                    // Replaces the whole save model with the server's item, so later saves send
                    // the loaded values, not the Id set in onCreate.
                    savePushSettingModel=returnSavePushSettingModel.Item;
                    try {
                        if (savePushSettingModel.IsPush){
                            // Each setChecked call is wrapped in IsCheck false and then true, so
                            // the listener sees the change but starts no save.
                            IsCheck=false;
                            NewsCheckSwitchButton.setChecked(true);
                            IsCheck=true;
                        }else {
                            IsCheck=false;
                            NewsCheckSwitchButton.setChecked(false);
                            IsCheck=true;
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                    try {
                        if (savePushSettingModel.Sound){
                            IsCheck=false;
                            SoundCheckSwitchButton.setChecked(true);
                            IsCheck=true;
                        }else {
                            IsCheck=false;
                            SoundCheckSwitchButton.setChecked(false);
                            IsCheck=true;
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                    try {
                        Log.i("AllDayPush","AllDayPush="+savePushSettingModel.AllDayPush);
                        if (savePushSettingModel.AllDayPush==true){
                            StarTime_TextView.setText(savePushSettingModel.StartTime);
                            EndTime_TextView.setText(savePushSettingModel.EndTime);
                            try {
                                // Reads "HH:mm" by fixed positions, for example "21:30" gives
                                // startHour 21 and startMinute 30. A null or short string lands in
                                // the empty catch and leaves the previous numbers as they were.
                                startHour=Integer.valueOf(savePushSettingModel.StartTime.subSequence(0,2).toString());
                                startMinute=Integer.valueOf(savePushSettingModel.StartTime.subSequence(3,5).toString());
                            } catch (Exception e) {
                            }
                            try {
                                endHour=Integer.valueOf(savePushSettingModel.EndTime.subSequence(0,2).toString());
                                endMinute=Integer.valueOf(savePushSettingModel.EndTime.subSequence(3,5).toString());
                            } catch (Exception e) {
                            }
                            StarTime_RelativeLayout.setVisibility(View.VISIBLE);
                            EndTime_RelativeLayout.setVisibility(View.VISIBLE);
                            IsCheck=false;
                            // The box is checked only after the time rows and their numbers are in
                            // place.
                            NoDisturbCheckSwitchButton.setChecked(true);
                            IsCheck=true;
                        }else {
                            IsCheck=false;
                            NoDisturbCheckSwitchButton.setChecked(false);
                            IsCheck=true;
                            StarTime_RelativeLayout.setVisibility(View.GONE);
                            EndTime_RelativeLayout.setVisibility(View.GONE);
                            // Resets the picker start points and the displayed times to the
                            // defaults, so turning the box on later copies 22:00 and 08:00 into
                            // the model.
                            startHour = 22;//时
                            startMinute = 00;//分
                            endHour = 8;//时
                            endMinute = 00;//分
                            StarTime_TextView.setText("22:00");
                            EndTime_TextView.setText("08:00");
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
            }
            // The pull-to-refresh spinner and the loading dialog are stopped on every outcome,
            // including a network error or a non-zero state.
            try { mPullRefreshScrollView.onRefreshComplete(); } catch ( Exception e) { e.printStackTrace(); }
            progressDialog.dismiss();
        }
    }

    /**
     * 保存设置
     *
     */
    class AsyncSavePushSettingDAL extends AsyncTask<Integer, String, String> {
        /**
         * Sends savePushSettingModel as it stands when the worker thread runs, so edits made
         * before then are included.
         */
        @Override
        protected String doInBackground(Integer... params) {
            savePushSettingDAL = new SavePushSettingDAL();
            return savePushSettingDAL.SavePushSetting(savePushSettingModel);
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("NetworkError")) {
                // Constant.State_0 shows the success toast, any other state shows the failure
                // toast, and a "NetworkError" result shows the network toast.
                if (savePushSettingDAL.returnState() == Constant.State_0) {
                    Toast.makeText(context, context.getResources().getString(R.string.Notificationcenter_Success), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context, context.getResources().getString(R.string.Notificationcenter_Failure), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
            }
            // This also closes a dialog left open by an earlier save that was cancelled before its
            // own onPostExecute could run.
            progressDialog.dismiss();
        }
    }
}
