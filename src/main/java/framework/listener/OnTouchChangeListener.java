package framework.listener;

/**
 * Told when a finger goes down on a tag view (true) and when it is lifted (false).
 */
public interface OnTouchChangeListener {

    void onTouchChange(boolean touching);
}
