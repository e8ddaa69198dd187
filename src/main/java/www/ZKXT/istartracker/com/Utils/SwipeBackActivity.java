/*
 * Closes a screen when a touch that starts near the left edge is dragged far enough to the right.
 * It does this by seeing every touch in dispatchTouchEvent before any view gets it. The down event
 * records the start point and whether it lies in the edge strip, and move and up events then
 * measure the distance. Once the swipe qualifies, the views get a cancel, the screen finishes and
 * all later events are swallowed. isEdgeTouch and isClosing carry the gesture's state from one
 * event to the next.
 */
package www.ZKXT.istartracker.com.Utils;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of screens that close with a swipe from the left edge: a touch that starts at the left edge
 * (within 10% of the screen width, at least 30dp) and moves right by more than a quarter of the
 * width, more than it moves up or down, finishes the screen. The screens draw their own title bar,
 * so the window title is hidden.
 */
public class SwipeBackActivity extends AppCompatActivity {

    /**
     * True from a down event inside the edge strip until the gesture ends or closes the screen;
     * moves are measured only while it is set.
     */
    private boolean isEdgeTouch = false;
    /**
     * Set once the swipe has finished the screen and never cleared, so every event after that is
     * consumed.
     */
    private boolean isClosing = false;
    private float downX, downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature only takes effect if it is requested before any content view is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isClosing) {
            // The rest of the closing gesture goes to no view.
            return true;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Example: a 1080 px wide screen at density 3 gives max(108, 90) = 108 px, so a
                // down at x = 100 starts an edge touch and one at x = 120 does not.
                float edge = Math.max(width * 0.1f, TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
                downX = ev.getX();
                downY = ev.getY();
                isEdgeTouch = downX <= edge;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (isEdgeTouch) {
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    // Example on 1080 px: a move of 300 px right and 100 px down passes (300 > 270
                    // and 300 > 100). A leftward move gives a negative dx and never passes.
                    if (dx > width / 4f && dx > dy) {
                        isEdgeTouch = false;
                        isClosing = true;
                        // The views that saw the down event get a cancel, so no click fires.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        finish();
                        return true;
                    }
                }
                // A move that falls short keeps the gesture alive for the next move; only the up
                // ends it.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    isEdgeTouch = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isEdgeTouch = false;
                break;
        }
        // Every event not consumed above still reaches the views, so ordinary taps and scrolls
        // behave as usual.
        return super.dispatchTouchEvent(ev);
    }
}
