/*
 * Shows and edits app-wide settings kept in the private "globalVariablesp" preferences file, which
 * StrokeWebViewActivity also opens by the same name. onCreate opens that file, getView binds each
 * control to its popup or preference write, and setView then fills the controls from stored
 * values, so getView must run first. The three numeric fields change only through a
 * DataSelection_PopView, whose dismiss listener rereads the stored int, and the save button writes
 * them all together. Two inline popups handle the home display choice, which is written at once,
 * and the history playback options, which are written only on confirm.
 */
package www.ZKXT.istartracker.com.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.DataSelection_PopView;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

//设置页面
public class SettingActivity extends AppCompatActivity {
    private Context context;
    private ImageView main_title_button_left;
    private TextView main_title_textview_left;
    private TextView HomeDisplays_TextView,MonitorRefreshTime_EditText,TrackingRefreshTime_EditText,FenceRadius_EditText;
    private RelativeLayout HomeDisplays_RelativeLayout,HistorySetting_RelativeLayout,Notification_RelativeLayout;
    private CheckBox FullScreen_CheckBox;
    /**
     * Assigned only in the save handler, from the checkbox state at that moment.
     */
    private boolean isFullScreen=false;
    private Button Setting_SaveBtn;
    /**
     * PlayMode follows the radio mapping in SettingPopupWindow (0 line, 1 dot, 2 dot and line);
     * the other three are filled only when save parses the text fields.
     */
    private int MonitorRefreshTime,TrackingRefreshTime,FenceRadius,PlayMode=0;
    /**
     * A new instance is created on every field tap, so this always refers to the most recently
     * opened picker.
     */
    private DataSelection_PopView dataSelection_PopView;
    /**
     * Each is reassigned whenever its popup is built, so a dismiss call inside that popup's
     * listeners acts on the popup currently shown.
     */
    private PopupWindow SettingPopupWindow,ShowPopupWindow;
    /**
     * Acts as the fallback when "ShowLBSCheck" is not stored yet, and afterwards holds the unsaved
     * checkbox state until confirm writes it.
     */
    private Boolean  ShowLBSCheck=true;
    private SharedPreferences globalVariablesp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the request takes no
        // effect on the already-built window.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.activity_setting);
        context=this;
        globalVariablesp = getSharedPreferences("globalVariablesp", MODE_PRIVATE);
        // getView must run before setView, because setView writes into the views that getView
        // looks up.
        getView();
        setView();

    }
    private void getView(){
        main_title_button_left=(ImageView)findViewById(R.id.main_title_button_left);
        main_title_button_left.setBackgroundResource(R.mipmap.title_return);
        main_title_button_left.setVisibility(View.VISIBLE);
        main_title_button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        main_title_textview_left=(TextView)findViewById(R.id.main_title_textview_left);
        main_title_textview_left.setText(context.getResources().getString(R.string.Setting_Title));
        main_title_textview_left.setVisibility(View.VISIBLE);
        HomeDisplays_TextView=(TextView)findViewById(R.id.HomeDisplays_TextView);
        HomeDisplays_RelativeLayout=(RelativeLayout)findViewById(R.id.HomeDisplays_RelativeLayout);
        HomeDisplays_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopupWindow();
            }
        });

        FullScreen_CheckBox=(CheckBox)findViewById(R.id.FullScreen_CheckBox) ;
        // Starts unchecked when "IsFullScreen" has never been stored.
        FullScreen_CheckBox.setChecked(globalVariablesp.getBoolean("IsFullScreen",false));
        FullScreen_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is committed at once, so the full-screen flag persists even when the
                // save button is never pressed.
                globalVariablesp.edit().putBoolean("IsFullScreen",isChecked).commit();
            }
        });
        MonitorRefreshTime_EditText=(TextView) findViewById(R.id.MonitorRefreshTime_EditText);
        MonitorRefreshTime_EditText .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key name tells the picker which setting it edits; the popup is anchored to
                // the bottom of the window through the title view.
                dataSelection_PopView=new DataSelection_PopView(SettingActivity.this,"MonitorRefreshTime");
                dataSelection_PopView.showAtLocation(main_title_textview_left, Gravity.BOTTOM, 0, 0);
                dataSelection_PopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Reads the stored value back when the picker closes, falling back to 10
                        // when the key is absent, so the field always shows what is stored rather
                        // than what was typed.
                        MonitorRefreshTime_EditText.setText((globalVariablesp.getInt("MonitorRefreshTime", 10))+"");
                    }
                });
            }
        });
        TrackingRefreshTime_EditText=(TextView) findViewById(R.id.TrackingRefreshTime_EditText);
        TrackingRefreshTime_EditText .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSelection_PopView=new DataSelection_PopView(SettingActivity.this,"TrackingRefreshTime");
                dataSelection_PopView.showAtLocation(main_title_textview_left, Gravity.BOTTOM, 0, 0);
                dataSelection_PopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Same refresh-on-dismiss pattern as the monitor field, with the same
                        // default of 10.
                        TrackingRefreshTime_EditText.setText((globalVariablesp.getInt("TrackingRefreshTime", 10))+"");
                    }
                });
            }
        });
        FenceRadius_EditText=(TextView) findViewById(R.id.FenceRadius_EditText);
        FenceRadius_EditText .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSelection_PopView=new DataSelection_PopView(SettingActivity.this,"FenceRadius");
                dataSelection_PopView.showAtLocation(main_title_textview_left, Gravity.BOTTOM, 0, 0);
                dataSelection_PopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The fence radius falls back to 500 instead of 10 when nothing is stored.
                        FenceRadius_EditText.setText((globalVariablesp.getInt("FenceRadius", 500))+"");
                    }
                });
            }
        });
        Notification_RelativeLayout=findViewById(R.id.Notification_RelativeLayout);
        Notification_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context,NotificationCenterActivity.class);
            }
        });
        HistorySetting_RelativeLayout=(RelativeLayout)findViewById(R.id.HistorySetting_RelativeLayout);
        HistorySetting_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingPopupWindow();
            }
        });
        Setting_SaveBtn=(Button) findViewById(R.id.Setting_SaveBtn);
        Setting_SaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first empty field, whose toast is shown;
                // nothing is written unless all three fields hold text.
                if("".equals(MonitorRefreshTime_EditText.getText().toString())){
                    Toast.makeText(context,context.getResources().getString(R.string.Setting_MonitorRefreshTime_Toast),Toast.LENGTH_SHORT).show();
                }else if("".equals(TrackingRefreshTime_EditText.getText().toString())) {
                    Toast.makeText(context, context.getResources().getString(R.string.Setting_TrackingRefreshTime_Toast), Toast.LENGTH_SHORT).show();
                }else if("".equals(FenceRadius_EditText.getText().toString())){
                    Toast.makeText(context,context.getResources().getString(R.string.Setting_FenceRadius_Toast),Toast.LENGTH_SHORT).show();
                }else {
                    // The field texts come from stored ints through setView or the dismiss
                    // listeners, so in the normal flow they are digit strings.
                    MonitorRefreshTime = Integer.parseInt(MonitorRefreshTime_EditText.getText().toString());
                    TrackingRefreshTime = Integer.parseInt(TrackingRefreshTime_EditText.getText().toString());
                    FenceRadius = Integer.parseInt(FenceRadius_EditText.getText().toString());
                    // Saves the checkbox again together with the numbers, repeating the immediate
                    // write done by its change listener.
                    isFullScreen = FullScreen_CheckBox.isChecked();
                    // 储存全局变量
                    globalVariablesp.edit()
                            .putBoolean("IsFullScreen", isFullScreen)
                            .putInt("MonitorRefreshTime", MonitorRefreshTime)
                            .putInt("TrackingRefreshTime", TrackingRefreshTime)
                            .putInt("FenceRadius", FenceRadius)
                            .commit();
                    // The confirmation toast appears only after the commit call has returned.
                    Toast.makeText(context, context.getResources().getString(R.string.app_SaveSuccess), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void setView() {
        // Sets only the true case; the unchecked default was already applied in getView.
        if(globalVariablesp.getBoolean("IsFullScreen",false)){
            FullScreen_CheckBox.setChecked(true);
        }
        // "Map" is the default when nothing is stored; every other value, "List" included, shows
        // the list label.
        if (globalVariablesp.getString("HomeDisplays","Map").equals("Map")){
            HomeDisplays_TextView.setText(context.getResources().getString(R.string.Select_Map));
        }else {
            HomeDisplays_TextView.setText(context.getResources().getString(R.string.Select_List));
        }
        // Uses the same defaults as the dismiss listeners (10, 10 and 500), so a fresh install
        // shows those numbers.
        MonitorRefreshTime_EditText.setText((globalVariablesp.getInt("MonitorRefreshTime", 10))+"");
        TrackingRefreshTime_EditText.setText((globalVariablesp.getInt("TrackingRefreshTime", 10))+"");
        FenceRadius_EditText.setText((globalVariablesp.getInt("FenceRadius", 500))+"");
    }

    //首页样式弹窗
    public void ShowPopupWindow() {
        //设置contentView
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the attach flag has no effect, and the view becomes the popup content
        // below.
        View contentView = layoutInflater.inflate(R.layout.homedisplays_setting_popupwindow, null, true);

        TextView Map_TextView= (TextView) contentView.findViewById(R.id.Map_TextView);
        TextView List_TextView= (TextView) contentView.findViewById(R.id.List_TextView);
        TextView Cancle_TextView= (TextView) contentView.findViewById(R.id.Cancle_TextView);

        //对弹窗内的控件进行Id查找，并设置监听事件
        Map_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any pick stores the mode together with IsHomeDisplays true, while cancel stores
                // only IsHomeDisplays false and keeps the previous mode.
                globalVariablesp.edit().putString("HomeDisplays", "Map").putBoolean("IsHomeDisplays",true).commit();
                HomeDisplays_TextView .setText(context.getResources().getString(R.string.Select_Map));
                // The ShowPopupWindow field is assigned further down before the popup is shown, so
                // it is set by the time an item can be clicked.
                ShowPopupWindow.dismiss();
            }
        });
        List_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalVariablesp.edit().putString("HomeDisplays", "List").putBoolean("IsHomeDisplays",true).commit();
                HomeDisplays_TextView .setText(context.getResources().getString(R.string.Select_List));
                ShowPopupWindow.dismiss();
            }
        });
        Cancle_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel records that no choice was made but does not touch "HomeDisplays" or the
                // label.
                globalVariablesp.edit().putBoolean("IsHomeDisplays",false).commit();
                ShowPopupWindow.dismiss();
            }
        });
        //声明一个弹出框
        ShowPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //点击空白处时，隐藏掉pop窗口
        ShowPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Focusable and outside-touchable together with the background drawable let a tap outside
        // or the back key close the popup.
        ShowPopupWindow.setFocusable(true);
        ShowPopupWindow.setTouchable(true);
        ShowPopupWindow.setOutsideTouchable(true);
        ShowPopupWindow.showAtLocation(main_title_textview_left, Gravity.CENTER, 0,0);
        ShowPopupWindow.update();
    }
    //历史设置弹窗
    public void SettingPopupWindow() {
        //设置contentView
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.history_setting_view, null, true);

        RadioGroup PlayMode_RadioGroup= (RadioGroup) contentView.findViewById(R.id.PlayMode_RadioGroup);
        RadioButton PlayMode_Line_RadioButton= (RadioButton) contentView.findViewById(R.id.PlayMode_Line_RadioButton);
        RadioButton PlayMode_Dot_RadioButton= (RadioButton) contentView.findViewById(R.id.PlayMode_Dot_RadioButton);
        RadioButton PlayMode_DotAndLine_RadioButton= (RadioButton) contentView.findViewById(R.id.PlayMode_DotAndLine_RadioButton);

        // The fallback is the field's current value, so if the key was never saved, a choice made
        // and then cancelled is pre-selected the next time: the field becomes 1 (dot), and on
        // reopening the read returns 1.
        PlayMode=globalVariablesp.getInt("PlayModeInt", PlayMode);
        // Values other than 0, 1 or 2 leave every radio button unchecked.
        switch(globalVariablesp.getInt("PlayModeInt", PlayMode)){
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
        // Attached after the initial setChecked, so pre-selecting the stored mode does not fire
        // it; PlayMode already equals that mode.
        PlayMode_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.PlayMode_Line_RadioButton) {
                    PlayMode=0;
                }else if (checkedId == R.id.PlayMode_Dot_RadioButton) {
                    PlayMode=1;
                }else if (checkedId == R.id.PlayMode_DotAndLine_RadioButton) {
                    PlayMode=2;
                }
            }
        });
        CheckBox ShowLBSCheckSwitchButton= (CheckBox) contentView.findViewById(R.id.ShowLBSCheckSwitchButton);
        // Same fallback pattern as PlayMode: with nothing stored, the last in-memory value
        // (initially true) is used.
        ShowLBSCheck=globalVariablesp.getBoolean("ShowLBSCheck", ShowLBSCheck);
        ShowLBSCheckSwitchButton.setChecked(ShowLBSCheck);
        ShowLBSCheckSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ShowLBSCheck=isChecked;
            }
        });
        TextView Cancel_Text= (TextView) contentView.findViewById(R.id.Cancel_Text);
        TextView Confirm_Text= (TextView) contentView.findViewById(R.id.Confirm_Text);

        //对弹窗内的控件进行Id查找，并设置监听事件
        Cancel_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without writing, though PlayMode and ShowLBSCheck keep whatever was
                // toggled in memory.
                SettingPopupWindow.dismiss();
            }
        });
        Confirm_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingPopupWindow.dismiss();
                // Only this path persists both playback options.
                globalVariablesp.edit().putInt("PlayModeInt", PlayMode).putBoolean("ShowLBSCheck",ShowLBSCheck).commit();
            }
        });
        //声明一个弹出框
        SettingPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //点击空白处时，隐藏掉pop窗口
        SettingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        SettingPopupWindow.setFocusable(true);
        SettingPopupWindow.setTouchable(true);
        SettingPopupWindow.setOutsideTouchable(true);
        // Centered on the window, unlike the numeric pickers, which open at the bottom.
        SettingPopupWindow.showAtLocation(main_title_textview_left, Gravity.CENTER, 0,0);
        SettingPopupWindow.update();
    }
}
