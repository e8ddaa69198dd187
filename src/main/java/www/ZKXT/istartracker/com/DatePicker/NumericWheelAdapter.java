/*
 * Supplies WheelView with one TextView per integer in a fixed inclusive range. It reuses any
 * TextView passed back as convertView and otherwise creates a styled one. The range is final, so
 * showing a different range needs a new adapter. Indexes outside the range yield null, and
 * getEmptyItem always returns null, so the wheel leaves those positions blank.
 */
package www.ZKXT.istartracker.com.DatePicker;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

/**
 * Wheel items for the whole numbers from minValue to maxValue, shown with at least two digits.
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final DataSetObservable observable = new DataSetObservable();

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// The count is inclusive and clamped so that a reversed range gives zero: 1..12 gives 12,
		// and 5..3 gives 0.
		return Math.max(0, maxValue - minValue + 1);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
		// Index is an offset from minValue: with minValue 1, index 0 shows "01" and index 11 shows
		// "12", while values of three or more digits print in full. Locale.US keeps the digits
		// ASCII whatever the device locale is.
		view.setText(String.format(Locale.US, "%02d", minValue + index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	private TextView createTextView() {
		TextView view = new TextView(context);
		// The wheel measures and draws the item without a parent; TextView.setText needs the params.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		view.setTextColor(0xFF333333);
		// The padding is ten density-independent pixels on each side, so at density 2.0 it is 20
		// px.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		return view;
	}
}
