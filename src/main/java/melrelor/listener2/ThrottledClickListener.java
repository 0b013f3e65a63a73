/*
 * Wraps another click listener and drops clicks that arrive within CLICK_INTERVAL_MS of the last
 * accepted click. Timing state is per wrapper instance.
 */
package melrelor.listener2;

import android.view.View;

/**
 * 防止重复点击：两次点击间隔小于 CLICK_INTERVAL_MS 时忽略
 */
public class ThrottledClickListener implements View.OnClickListener {

    private long lastClickTime = 0;
    private final View.OnClickListener delegate;
    public static final int CLICK_INTERVAL_MS = 500;

    public ThrottledClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        // Because lastClickTime starts at 0, the first click always passes. After a click accepted
        // at t, a click at t+300 is dropped and one at t+500 passes.
        if (currentClickTime - lastClickTime >= CLICK_INTERVAL_MS) {
            if (delegate != null) {
                delegate.onClick(v);
            }
            // The time is recorded only for accepted clicks, so dropped clicks do not extend the
            // window.
            lastClickTime = currentClickTime;
        }
    }
}
