/*
 * Draws a vertical picker whose rows come from a WheelViewAdapter, with currentItem in the middle
 * and its neighbours faded. A drag goes through onTouchEvent to doScroll and then setCurrentItem,
 * which fires the changing listeners whenever the middle row changes, while scrollingOffset keeps
 * the pixels left over. On release, finishScrolling zeroes the offset. itemViews and itemHeight
 * are caches shared by measuring and drawing, and dataObserver drops both whenever the adapter
 * changes or is replaced.
 */
package www.ZKXT.istartracker.com.DatePicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items taken from a WheelViewAdapter. The current item sits in the middle
 * between two lines. A vertical drag turns the wheel; on release it snaps to the nearest item.
 * A tap without a drag reports the tapped item to the clicking listeners.
 */
public class WheelView extends View {
	/** Number of items shown when the layout does not fix the height. */
	private static final int VISIBLE_ITEMS = 5;
	/** Alpha of the items away from the middle. */
	private static final int SIDE_ITEM_ALPHA = 110;

	private WheelViewAdapter viewAdapter;
	/**
	 * After setCurrentItem this is always within 0..count-1, or 0 when the adapter is empty.
	 */
	private int currentItem = 0;
	/**
	 * Cached row height, where 0 means not measured yet; getItemHeight fills it lazily.
	 */
	private int itemHeight = 0;
	/** How far the items are dragged from the resting position, in pixels; positive is down. */
	private int scrollingOffset = 0;
	/**
	 * True only between a move that crossed touchSlop and the next up or cancel, and it is what
	 * tells a drag from a tap.
	 */
	private boolean isScrollingPerformed;
	private float downY;
	private float lastY;
	private final int touchSlop;
	private final Paint linePaint;
	/** Item views kept between draws so the adapter can reuse them as convertView. */
	private final List<View> itemViews = new ArrayList<View>();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Cached views came from the old data and the row height may now differ, so both are
			// dropped and measured again on the next use.
			itemViews.clear();
			itemHeight = 0;
			// Clamps the current item into the new range, which fires the changing listeners if it
			// had to move.
			setCurrentItem(currentItem);
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Called directly because registering does not notify. It resets the caches and clamps
		// currentItem even for a null adapter, where the count is 0 and the index becomes 0.
		dataObserver.onChanged();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes the item at index the current one (clamped to the adapter's range) and tells the
	 * changing listeners if it differs from the old one.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			index = 0;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Every call drops any partial drag. That is why doScroll sets scrollingOffset only after
		// calling this, and why finishScrolling uses it to snap.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Iterates over a copy so that a listener can add listeners without a
			// ConcurrentModificationException.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** The view of the item at index, or the adapter's empty item (may be null) outside the range. */
	private View getItemView(int slot, int index) {
		// Pads the cache with nulls so slot is a valid index; each slot keeps the last non-null
		// view handed out for it.
		while (itemViews.size() <= slot) {
			itemViews.add(null);
		}
		View convertView = itemViews.get(slot);
		View view;
		if (index >= 0 && index < getItemsCount()) {
			view = viewAdapter.getItem(index, convertView, null);
		} else {
			view = viewAdapter.getEmptyItem(convertView, null);
		}
		if (view != null) {
			itemViews.set(slot, view);
		}
		return view;
	}

	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		if (getItemsCount() > 0) {
			// Borrows slot 0 for the measurement; the next draw binds that slot to its proper item
			// again.
			View view = getItemView(0, currentItem);
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = view.getMeasuredHeight();
			}
		}
		// The 40 dp fallback is not cached, so every call tries measuring again until a row
		// reports a positive height.
		if (itemHeight <= 0) {
			return (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = getPaddingLeft() + getPaddingRight();
		// Width is computed only when the parent does not fix it. Every item is bound into slot 0
		// in turn and measured, and the widest one plus padding is used.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && getItemsCount() > 0) {
			int widest = 0;
			for (int i = 0; i < getItemsCount(); i++) {
				View view = getItemView(0, i);
				if (view != null) {
					view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					widest = Math.max(widest, view.getMeasuredWidth());
				}
			}
			desiredWidth += widest;
		}
		// Five rows tall by default; resolveSize lets an exact or at-most height from the parent
		// take precedence.
		int desiredHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null) {
			return;
		}
		int height = getItemHeight();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		float center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Rows drawn on each side of the middle, with one extra to cover partly scrolled rows. A
		// 200 px view with 40 px rows gives 200/40/2+1 = 3, so seven rows with i from -3 to 3.
		int half = getHeight() / height / 2 + 1;
		for (int i = -half; i <= half; i++) {
			// Slot i+half is tied to a screen position, so each position reuses its own cached
			// view across draws.
			View view = getItemView(i + half, currentItem + i);
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, height);
			// The middle row is centred on center, each neighbour sits one row height further out,
			// and all rows shift by the drag offset.
			float top = center - height / 2f + i * height + scrollingOffset;
			int save;
			if (i == 0) {
				save = canvas.save();
			} else {
				// Side rows go through an offscreen layer at alpha 110 of 255, which fades them;
				// the middle row is saved without a layer.
				save = canvas.saveLayerAlpha(getPaddingLeft(), top, getPaddingLeft() + width, top + height, SIDE_ITEM_ALPHA);
			}
			canvas.translate(getPaddingLeft(), top);
			view.draw(canvas);
			canvas.restoreToCount(save);
		}
		// The lines above and below the current item.
		canvas.drawLine(0, center - height / 2f, getWidth(), center - height / 2f, linePaint);
		canvas.drawLine(0, center + height / 2f, getWidth(), center + height / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel falls through to View's default handling and neither scrolls
		// nor reports taps.
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				lastY = downY;
				if (getParent() != null) {
					// Keeps a scrolling parent from taking over the vertical drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Nothing scrolls until the finger is more than touchSlop from downY. Because
				// lastY stays at downY until then, the first scroll includes the slop distance:
				// down at 100, slop 8 and a move to 110 give a delta of 10.
				if (!isScrollingPerformed && Math.abs(event.getY() - downY) > touchSlop) {
					isScrollingPerformed = true;
					for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
						listener.onScrollingStarted(this);
					}
				}
				if (isScrollingPerformed) {
					// Only whole pixels are used; the rest is kept for the next move.
					int delta = (int) (event.getY() - lastY);
					doScroll(delta);
					lastY += delta;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isScrollingPerformed) {
					finishScrolling();
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					float center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
					// The tap's distance from center is converted to whole rows: with center 100
					// and 40 px rows, a tap at 150 gives round(1.25) = 1, the row below the
					// current one.
					int index = currentItem + Math.round((event.getY() - center) / getItemHeight());
					if (index >= 0 && index < getItemsCount()) {
						for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
							listener.onItemClicked(this, index);
						}
					}
				}
				break;
		}
		return true;
	}

	/** Moves the items by delta pixels, changing the current item each time half an item passes. */
	private void doScroll(int delta) {
		int height = getItemHeight();
		// Example with 40 px rows: an offset of 15 plus a delta of 10 gives 25, and round(25/40) =
		// 1, so pos is currentItem - 1 and the offset becomes 25 - 40 = -15. At item 0 the same
		// drag clamps pos to 0, keeps 25, and the limit below cuts it to 20.
		int offset = scrollingOffset + delta;
		int pos = currentItem - Math.round((float) offset / height);
		pos = Math.max(0, Math.min(getItemsCount() - 1, pos));
		offset -= (currentItem - pos) * height;
		// At either end the wheel does not move past half an item.
		offset = Math.max(-height / 2, Math.min(height / 2, offset));
		setCurrentItem(pos);
		scrollingOffset = offset;
		invalidate();
	}

	/** Snaps to the current item (the one nearest the middle) and tells the scrolling listeners. */
	private void finishScrolling() {
		// The index is unchanged, so no changing listener fires; the call only zeroes
		// scrollingOffset and redraws, which snaps the wheel.
		setCurrentItem(currentItem);
		isScrollingPerformed = false;
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}
}
