package www.ZKXT.istartracker.com.DatePicker;

/**
 * A WheelView calls this when the user taps one of its items.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
