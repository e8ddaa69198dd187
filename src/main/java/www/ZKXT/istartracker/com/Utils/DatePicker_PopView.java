/*
 * Builds the wheels from a parsed Calendar and keeps the day wheel matched to the chosen year and
 * month. On confirm it turns the wheel items back into a date string. Each item index is an offset
 * from its wheel's minimum: the year counts from minYear, month and day from 1, hour and minute
 * from 0. The constructor writes the pref, so show the popup after building it and read the pref
 * only on dismiss.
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
 * Popup with year, month, day, hour and minute wheels, opened on a time "yyyy-MM-dd HH:mm".
 * The result goes to the pref "DatePickerTime": "" while open and when cancelled, the picked
 * time as "yyyy-MM-dd HH:mm" when confirmed. The caller reads it in its OnDismissListener.
 * TimePicker_PopView is the same popup on a layout without the hour and minute wheels.
 */
public class DatePicker_PopView extends PopupWindow {
    /**
     * Lowest year on the year wheel, unless the opened time is earlier.
     */
    private static final int MIN_YEAR = 2000;
    private View mMenuView;
    private Activity mContext;
    private WheelView Year_WheelView, Month_WheelView, Day_WheelView, Hour_WheelView, Minute_WheelView;
    private Button Confirm, Cancel;
    private SharedPreferences globalVariablesp;
    private int minYear;

    public DatePicker_PopView(Activity mContext, String time) {
        this(mContext, time, "yyyy-MM-dd HH:mm", R.layout.datepicker_popview);
    }

    /** Opens the layout's wheels on the time read with the pattern; hour and minute only where the layout has them. */
    protected DatePicker_PopView(Activity mContext, String time, String pattern, int layout) {
        this.mContext = mContext;
        globalVariablesp = this.mContext.getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);
        // Empty means nothing picked, so a dismiss without confirm leaves the caller's field alone.
        globalVariablesp.edit().putString("DatePickerTime", "").commit();

        Calendar calendar = Calendar.getInstance();
        // Read before parsing, so the year wheel always reaches this year.
        int currentYear = calendar.get(Calendar.YEAR);
        try {
            // On success the calendar holds the opened time; any exception leaves it at now.
            calendar.setTime(new SimpleDateFormat(pattern).parse(time));
        } catch (Exception e) {
            // An unreadable time opens the wheels on now.
        }
        int year = calendar.get(Calendar.YEAR);
        // Example: "1995-03-10 08:30" gives minYear 1995 and year item 0, while "2024-02-15 09:00"
        // gives minYear 2000 and year item 24.
        minYear = Math.min(MIN_YEAR, year);

        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(layout, null);
        Year_WheelView = (WheelView) mMenuView.findViewById(R.id.Year_WheelView);
        Month_WheelView = (WheelView) mMenuView.findViewById(R.id.Month_WheelView);
        Day_WheelView = (WheelView) mMenuView.findViewById(R.id.Day_WheelView);
        Hour_WheelView = (WheelView) mMenuView.findViewById(R.id.Hour_WheelView);
        Minute_WheelView = (WheelView) mMenuView.findViewById(R.id.Minute_WheelView);
        Confirm = (Button) mMenuView.findViewById(R.id.Picker_Confirm_Btn);
        Cancel = (Button) mMenuView.findViewById(R.id.Picker_Cancel_Btn);

        // The top is the later of this year and the opened year, so a future time still has its
        // year on the wheel.
        setWheel(Year_WheelView, minYear, Math.max(currentYear, year), year - minYear);
        // Calendar.MONTH counts from 0, which is also the item index on a wheel that shows 1 to
        // 12.
        setWheel(Month_WheelView, 1, 12, calendar.get(Calendar.MONTH));
        // The day wheel starts with as many days as the opened month has; day 15 is item 14.
        setWheel(Day_WheelView, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1);
        // findViewById gives null on a layout without these wheels, and that is how the date-only
        // layout skips them.
        if (Hour_WheelView != null) {
            setWheel(Hour_WheelView, 0, 23, calendar.get(Calendar.HOUR_OF_DAY));
            setWheel(Minute_WheelView, 0, 59, calendar.get(Calendar.MINUTE));
        }
        // The number of days follows the year and month.
        OnWheelChangedListener dateChanged = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Calendar month = Calendar.getInstance();
                month.clear();
                // clear() drops the current time fields, so only year, month and day 1 count.
                // Example: year item 24 with minYear 2000 and month item 1 give February 2024, so
                // the day wheel gets 29 items.
                month.set(minYear + Year_WheelView.getCurrentItem(), Month_WheelView.getCurrentItem(), 1);
                Day_WheelView.setViewAdapter(new NumericWheelAdapter(DatePicker_PopView.this.mContext, 1, month.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
        };
        Year_WheelView.addChangingListener(dateChanged);
        Month_WheelView.addChangingListener(dateChanged);

        // 确定
        Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locale.US keeps ASCII digits whatever the device locale is. Month and day add 1
                // to their 0-based items; minYear 2000 with items 24, 1 and 14 gives "2024-02-15".
                String picked = String.format(Locale.US, "%04d-%02d-%02d", minYear + Year_WheelView.getCurrentItem(),
                        Month_WheelView.getCurrentItem() + 1, Day_WheelView.getCurrentItem() + 1);
                if (Hour_WheelView != null) {
                    // The hour and minute wheels start at 0, so their items are the values: 9 and
                    // 5 give " 09:05".
                    picked += String.format(Locale.US, " %02d:%02d", Hour_WheelView.getCurrentItem(), Minute_WheelView.getCurrentItem());
                }
                // commit() writes at once, before dismiss() fires the caller's OnDismissListener
                // that reads the pref.
                globalVariablesp.edit().putString("DatePickerTime", picked).commit();
                dismiss();
            }
        });
        // 取消
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pref keeps the "" written by the constructor, which the caller reads as
                // nothing picked.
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
