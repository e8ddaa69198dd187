/*
 * Bottom popup that lets the user pick one setting, a monitor refresh time, a tracking refresh
 * time or a fence radius, chosen by the type string given to the constructor. It keeps two keys
 * per setting in the globalVariablesp preferences: each picker move writes a staging key
 * (Current...), and only Confirm copies the staged value into the real key that other code reads.
 * The constructor builds everything and must call setData and showView before the view is placed
 * in the ViewFlipper. Cancel leaves the staged value unused, so the real setting stays as it was.
 */
package www.ZKXT.istartracker.com.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import www.ZKXT.istartracker.com.R;

//数据选择对话框
public class DataSelection_PopView extends PopupWindow {
    private View mMenuView;
    private Activity mContext;
    private PickerView MonitorRefreshTime_Pv;
    private PickerView TrackingRefreshTime_Pv;
    private PickerView FenceRadius_Pv;
    private LinearLayout MonitorRefreshTime_LinearLayout;
    private LinearLayout TrackingRefreshTime_LinearLayout;
    private LinearLayout FenceRadius_LinearLayout;
    private Button Cancel, Confirm;
    /**
     * One of MonitorRefreshTime, TrackingRefreshTime or FenceRadius; any other value shows no
     * section, and Confirm then saves nothing.
     */
    private String type = "";
    private ViewFlipper viewfipper;
    /**
     * Shared preferences file holding both the staging and the real keys; every write uses commit,
     * which writes synchronously.
     */
    private SharedPreferences globalVariablesp;

    public DataSelection_PopView(Activity mContext, String type) {
        this.mContext = mContext;
        globalVariablesp = this.mContext.getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);
        this.type = type;
        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dataselection_popview, null);
        viewfipper = new ViewFlipper(this.mContext);
        viewfipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Confirm = (Button) mMenuView.findViewById(R.id.Ok_Btn);
        Cancel = (Button) mMenuView.findViewById(R.id.Cancel_Btn);

        MonitorRefreshTime_LinearLayout = (LinearLayout) mMenuView.findViewById(R.id.MonitorRefreshTime_LinearLayout);
        MonitorRefreshTime_Pv = (PickerView) mMenuView.findViewById(R.id.MonitorRefreshTime_Pv);
        // Each move of the wheel overwrites the staging key at once, so the last value shown when
        // Confirm is pressed wins.
        MonitorRefreshTime_Pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                try {
                    // Picker items are built by setData from numbers, so parsing should succeed;
                    // if it fails the exception is printed and the staging key keeps its old
                    // value.
                    globalVariablesp.edit().putInt("CurrentMonitorRefreshTime", Integer.parseInt(text)).commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        TrackingRefreshTime_LinearLayout = (LinearLayout) mMenuView.findViewById(R.id.TrackingRefreshTime_LinearLayout);
        TrackingRefreshTime_Pv = (PickerView) mMenuView.findViewById(R.id.TrackingRefreshTime_Pv);
        TrackingRefreshTime_Pv.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                try {
                    globalVariablesp.edit().putInt("CurrentTrackingRefreshTime", Integer.parseInt(text)).commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        FenceRadius_LinearLayout = (LinearLayout) mMenuView.findViewById(R.id.FenceRadius_LinearLayout);
        FenceRadius_Pv = (PickerView) mMenuView.findViewById(R.id.FenceRadius_Pv);
        FenceRadius_Pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                try {
                    globalVariablesp.edit().putInt("CurrentFenceRadius", Integer.parseInt(text)).commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // 确定
        Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only the staging key of the current type into its real key; the defaults
                // 10, 10 and 500 apply only if the staging key was never written.
                if ("MonitorRefreshTime".equals(type)) {
                    globalVariablesp.edit().putInt("MonitorRefreshTime", globalVariablesp.getInt("CurrentMonitorRefreshTime", 10)).commit();
                } else if ("TrackingRefreshTime".equals(type)) {
                    globalVariablesp.edit().putInt("TrackingRefreshTime", globalVariablesp.getInt("CurrentTrackingRefreshTime", 10)).commit();
                } else if ("FenceRadius".equals(type)) {
                    globalVariablesp.edit().putInt("FenceRadius", globalVariablesp.getInt("CurrentFenceRadius", 500)).commit();
                }
                dismiss();
            }
        });
        // 取消
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewrites each real key with its own current value, so nothing changes, except
                // that a missing key is created with the default 10, 10 or 500.
                globalVariablesp.edit().putInt("MonitorRefreshTime", globalVariablesp.getInt("MonitorRefreshTime", 10)).commit();
                globalVariablesp.edit().putInt("TrackingRefreshTime", globalVariablesp.getInt("TrackingRefreshTime", 10)).commit();
                globalVariablesp.edit().putInt("FenceRadius", globalVariablesp.getInt("FenceRadius", 500)).commit();
                dismiss();
            }
        });

        // setData fills the list before showView seeds the staging key, so a Confirm pressed
        // without moving the wheel saves the seeded value.
        setData();
        showView();
        viewfipper.addView(mMenuView);
        // Interval is in milliseconds: 6000000 ms is 100 minutes between flips.
        viewfipper.setFlipInterval(6000000);
        // 设置弹出窗体的View
        this.setContentView(viewfipper);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Applies the size, focus and background settings made above to the window.
        this.update();
    }

    /**
     * Flipping starts only when the popup is shown, so a popup that is built but never shown never
     * starts its flipper.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // 显示窗口
        super.showAtLocation(parent, gravity, x, y);
        viewfipper.startFlipping();
    }

    /**
     * Shows only the section for the current type and seeds its staging key; 20 is in the
     * refresh-time lists and 1500 is in the radius list, so the seed is one of the choices
     * offered.
     */
    private void showView() {
        if ("MonitorRefreshTime".equals(type)) {
            MonitorRefreshTime_LinearLayout.setVisibility(View.VISIBLE);
            globalVariablesp.edit().putInt("CurrentMonitorRefreshTime", 20).commit();
        } else if ("TrackingRefreshTime".equals(type)) {
            TrackingRefreshTime_LinearLayout.setVisibility(View.VISIBLE);
            globalVariablesp.edit().putInt("CurrentTrackingRefreshTime", 20).commit();
        } else if ("FenceRadius".equals(type)) {
            FenceRadius_LinearLayout.setVisibility(View.VISIBLE);
            globalVariablesp.edit().putInt("CurrentFenceRadius", 1500).commit();
        }
    }

    /**
     * Builds the wheel items as decimal strings: the refresh-time loops give 10, 20 and 30,
     * because 40 fails i < 40.
     */
    private void setData() {
        if ("MonitorRefreshTime".equals(type)) {//实时监控间隔时间
            List<String> data = new ArrayList<>();
            for (int i = 10; i < 40; i += 10) {
                data.add("" + i);
            }
            MonitorRefreshTime_Pv.setData(data);
        } else if ("TrackingRefreshTime".equals(type)) {//追踪页间隔时间
            List<String> data = new ArrayList<>();
            for (int i = 10; i < 40; i += 10) {
                data.add("" + i);
            }
            TrackingRefreshTime_Pv.setData(data);
        } else if ("FenceRadius".equals(type)) {//电子围栏默认的半径
            List<String> data = new ArrayList<>();
            // i runs 500, 1000, 1500 and 2000, and stops before 2500, giving four radius choices.
            for (int i = 500; i < 2500; i += 500) {
                data.add("" + i);
            }
            FenceRadius_Pv.setData(data);
        }
    }
}
