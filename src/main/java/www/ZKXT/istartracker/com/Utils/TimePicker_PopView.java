/*
 * Specialises DatePicker_PopView with the pattern "yyyy-MM-dd" and the timepicker_popview layout;
 * the superclass handles the opening day, the wheels and the stored result.
 */
package www.ZKXT.istartracker.com.Utils;

import android.app.Activity;

import www.ZKXT.istartracker.com.R;

/**
 * Popup with year, month and day wheels, opened on a day "yyyy-MM-dd".
 * The result goes to the pref "DatePickerTime": "" while open and when cancelled, the picked
 * day as "yyyy-MM-dd" when confirmed. The caller reads it in its OnDismissListener.
 */
public class TimePicker_PopView extends DatePicker_PopView {

    public TimePicker_PopView(Activity mContext, String date) {
        super(mContext, date, "yyyy-MM-dd", R.layout.timepicker_popview);
    }
}
