/*
 * Wraps a click listener and forwards a click only when at least 500 ms have passed since the last
 * forwarded click; dropped clicks do not reset the timer.
 */
package melrelor.comment;

import android.view.View;

public class DebouncedClickListener implements View.OnClickListener {

    public static final int DEBOUNCE_INTERVAL_MS = 500; // 防抖间隔
    private View.OnClickListener delegate;
    private long lastClickTime = 0;

    public DebouncedClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= DEBOUNCE_INTERVAL_MS) {
            if (delegate != null) {
                delegate.onClick(v);
            }
            lastClickTime = currentTime;
        }
    }
}
