package www.ZKXT.istartracker.com.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import www.ZKXT.istartracker.com.DatePicker.NumericWheelAdapter;
import www.ZKXT.istartracker.com.DatePicker.OnWheelChangedListener;
import www.ZKXT.istartracker.com.DatePicker.OnWheelClickedListener;
import www.ZKXT.istartracker.com.DatePicker.WheelView;
import www.ZKXT.istartracker.com.R;

/**
 * Popup with year, month and day wheels, opened on a day "yyyy-MM-dd".
 * The result goes to the pref "DatePickerTime": "" while open and when cancelled, the picked
 * day as "yyyy-MM-dd" when confirmed. The caller reads it in its OnDismissListener.
 */
public class TimePicker_PopView extends PopupWindow {
    private static final int MIN_YEAR = 2000;
    private View mMenuView;
    private Activity mContext;
    private WheelView Year_WheelView, Month_WheelView, Day_WheelView;
    private Button Confirm, Cancel;
    private SharedPreferences globalVariablesp;
    private int minYear;

    public TimePicker_PopView(Activity mContext, String date) {
        this.mContext = mContext;
        globalVariablesp = this.mContext.getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);
        // Empty means nothing picked, so a dismiss without confirm leaves the caller's page alone.
        globalVariablesp.edit().putString("DatePickerTime", "").commit();

        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (Exception e) {
            // An unreadable date opens the wheels on today.
        }
        int year = calendar.get(Calendar.YEAR);
        minYear = Math.min(MIN_YEAR, year);

        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.timepicker_popview, null);
        Year_WheelView = (WheelView) mMenuView.findViewById(R.id.Year_WheelView);
        Month_WheelView = (WheelView) mMenuView.findViewById(R.id.Month_WheelView);
        Day_WheelView = (WheelView) mMenuView.findViewById(R.id.Day_WheelView);
        Confirm = (Button) mMenuView.findViewById(R.id.Picker_Confirm_Btn);
        Cancel = (Button) mMenuView.findViewById(R.id.Picker_Cancel_Btn);

        setWheel(Year_WheelView, minYear, Math.max(currentYear, year), year - minYear);
        setWheel(Month_WheelView, 1, 12, calendar.get(Calendar.MONTH));
        setWheel(Day_WheelView, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1);
        // The number of days follows the year and month.
        OnWheelChangedListener dateChanged = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Calendar month = Calendar.getInstance();
                month.clear();
                month.set(minYear + Year_WheelView.getCurrentItem(), Month_WheelView.getCurrentItem(), 1);
                Day_WheelView.setViewAdapter(new NumericWheelAdapter(TimePicker_PopView.this.mContext, 1, month.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
        };
        Year_WheelView.addChangingListener(dateChanged);
        Month_WheelView.addChangingListener(dateChanged);

        // 确定
        Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String picked = String.format(Locale.US, "%04d-%02d-%02d", minYear + Year_WheelView.getCurrentItem(),
                        Month_WheelView.getCurrentItem() + 1, Day_WheelView.getCurrentItem() + 1);
                globalVariablesp.edit().putString("DatePickerTime", picked).commit();
                dismiss();
            }
        });
        // 取消
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));
    }

    /** Fills a wheel with the numbers from min to max and selects the item at index. */
    private void setWheel(WheelView wheel, int min, int max, int index) {
        wheel.setViewAdapter(new NumericWheelAdapter(mContext, min, max));
        wheel.setCurrentItem(index);
        // A tap on an item turns the wheel to it.
        wheel.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex);
            }
        });
    }
}
