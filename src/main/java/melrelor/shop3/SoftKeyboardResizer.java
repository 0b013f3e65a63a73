/*
 * Resizes a view inside a FrameLayout to the visible part of the window when much of that window
 * is covered, and restores the full content height otherwise. A global-layout listener re-measures
 * the visible frame on every layout pass. It adjusts only when the visible height differs from the
 * last adjusted value.
 */
package melrelor.shop3;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Android全屏模式时输入框被软键盘遮挡问题解决方案
 */

public class SoftKeyboardResizer {

    private WeakReference<View> targetRef;
    private int lastHeight;
    private FrameLayout.LayoutParams layoutParams;

    /**
     * The instance stays alive only through the listener it registers, which is never removed. The
     * target's layout params must be FrameLayout.LayoutParams, or the constructor throws
     * ClassCastException.
     */
    public static void attach(final Activity activity, final boolean isFullScreen, View target) {
        new SoftKeyboardResizer(activity, isFullScreen, target);
    }

    private SoftKeyboardResizer(final Activity activity, final boolean isFullScreen, View target) {
        targetRef = new WeakReference<View>(target);
        target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustHeight(activity, isFullScreen);
            }
        });
        layoutParams = (FrameLayout.LayoutParams) target.getLayoutParams();
    }

    private void adjustHeight(Activity activity, boolean isFullScreen) {
        int currentVisibleHeight = computeVisibleHeight(isFullScreen);
        if (currentVisibleHeight != lastHeight && targetRef.get() != null) {
            int contentHeight = activity.getWindow().getDecorView()
                    .findViewById(android.R.id.content).getHeight();
            // Example: with 2000 px of content and 1200 px visible, 800 px hidden exceeds 500, so
            // the height becomes 1200. With 1900 px visible, only 100 px are hidden, so the height
            // goes back to 2000.
            if (contentHeight - currentVisibleHeight > contentHeight / 4) {
                layoutParams.height = contentHeight - (contentHeight - currentVisibleHeight);
            } else {
                layoutParams.height = contentHeight;
            }
            targetRef.get().requestLayout();
            lastHeight = currentVisibleHeight;
        }
    }

    private int computeVisibleHeight(boolean isFullScreen) {
        Rect r = new Rect();
        if (targetRef.get() != null) {
            targetRef.get().getWindowVisibleDisplayFrame(r);
            // Outside fullscreen the frame's top offset is subtracted. In fullscreen only the
            // bottom edge counts.
            return r.bottom - (isFullScreen ? 0 : r.top);
        }
        return 0;
    }
}
