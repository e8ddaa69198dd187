/*
 * Draws the list around mCurrentSelected, with each row shifted by mMoveLen. A drag adds to
 * mMoveLen and moves the selection by one item each time it passes half a row, carrying the
 * remainder, so the text follows the finger. The listener fires with the current item on every
 * finger up or cancel, even when the item did not change. setData replaces the list and the
 * selection and measures again, because the width depends on the longest string.
 */
package www.ZKXT.istartracker.com.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of strings with the selected one in the middle. A vertical drag moves the list;
 * when the drag ends the nearest item is selected and the listener is told its text.
 * After setData the middle item (index size()/2) is selected.
 */
public class PickerView extends View {
    /** Number of item rows the view shows when its height is not fixed by the layout. */
    private static final int VISIBLE_ROWS = 5;

    private List<String> mDataList = new ArrayList<String>();
    /**
     * Index of the middle item, kept inside the list by setData and the drag loops.
     */
    private int mCurrentSelected;
    private onSelectListener mSelectListener;
    private Paint mPaint;
    private float mMaxTextSize;
    private float mMinTextSize;
    /**
     * Spacing between items: twice the largest text size.
     */
    private float mRowHeight;
    /** How far the list is dragged from the resting position, in pixels; positive is down. */
    private float mMoveLen;
    /**
     * Y of the last touch event, so each move adds only the change since then.
     */
    private float mLastDownY;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics());
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        mRowHeight = mMaxTextSize * 2;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(0xFF333333);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> datas) {
        // The given list is kept, not copied; null becomes an empty list.
        mDataList = datas != null ? datas : new ArrayList<String>();
        // Middle item: size 5 selects index 2, size 4 also index 2, and an empty list index 0.
        mCurrentSelected = mDataList.size() / 2;
        mMoveLen = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPaint.setTextSize(mMaxTextSize);
        float widest = 0;
        for (String s : mDataList) {
            widest = Math.max(widest, mPaint.measureText(s));
        }
        // Width is the widest string at the largest text size plus one row height of margin.
        int width = resolveSize((int) (widest + mRowHeight) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (mRowHeight * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDataList.isEmpty()) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Half the rows that fit, plus one, so rows cut by the edges are drawn too: a height of 5
        // rows gives -3 to 3.
        int rows = (int) (getHeight() / mRowHeight) / 2 + 1;
        for (int i = -rows; i <= rows; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = centerY + i * mRowHeight + mMoveLen;
            // Text shrinks and fades with its distance from the middle.
            float distance = Math.min(1f, Math.abs(y - centerY) / (mRowHeight * 3));
            float scale = 1f - distance;
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Moves the baseline so the glyphs are centred on y.
            float baseline = y - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mDataList.get(index), centerX, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // Crossing half a row moves the selection by one item.
                while (mMoveLen > mRowHeight / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= mRowHeight;
                }
                // The same for an upward drag, toward the end of the list.
                while (mMoveLen < -mRowHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += mRowHeight;
                }
                // At either end the list does not move past half a row.
                mMoveLen = Math.max(-mRowHeight / 2, Math.min(mRowHeight / 2, mMoveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The list snaps back to rest on the selected item.
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
        }
        // Every event is consumed once the list has items.
        return true;
    }
}
