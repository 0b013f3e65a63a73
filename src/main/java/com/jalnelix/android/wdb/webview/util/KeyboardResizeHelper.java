/*
 * Shrinks an activity's content view to the part of the window still visible when the soft
 * keyboard opens, and restores full height when it closes. attach builds a helper that registers a
 * global-layout listener on the first child of android.R.id.content. On each layout pass the
 * listener asks the caller's ResizeCondition and, if allowed, compares the visible-frame bottom
 * with the last one seen and resets the view's height. The helper is reachable only through that
 * listener.
 */
package com.jalnelix.android.wdb.webview.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 调整contentview大小，避免输入法弹起时，挡住输入框的问题
 */

public class KeyboardResizeHelper {

    private View mContentView;
    private FrameLayout.LayoutParams mContentLayoutParams;
    private int mLastVisibleBottom;

    public static void attach(Activity activity, ResizeCondition condition) {
        new KeyboardResizeHelper(activity, condition);
    }

    private KeyboardResizeHelper(final Activity activity, final ResizeCondition condition) {
        FrameLayout rootLayoutView = activity.findViewById(android.R.id.content);
        try {
            // Any failure here, such as an empty content frame, is printed and swallowed, and the
            // activity is then never resized.
            mContentView = rootLayoutView.getChildAt(0);
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (condition.shouldAdjust()) {
                        adjustContentHeight();
                    }
                }
            });
            // If this cast fails after the listener is registered, every later adjustment throws
            // on the null params and is swallowed there.
            mContentLayoutParams = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void adjustContentHeight() {
        try {
            int bottom = getVisibleBottom();
            // Resizing only when the bottom changes stops a loop: requestLayout triggers another
            // layout pass, which sees the same bottom and does nothing.
            if (bottom != mLastVisibleBottom) {
                int contentHeight = mContentView.getRootView().getHeight();
                int diff = contentHeight - bottom;
                // Example: root height 2000 and visible bottom 1200 give a diff of 800, above the
                // quarter of 500, so the height becomes 1200. A bottom of 1900 gives a diff of
                // 100, so the full 2000 is kept.
                if (diff > contentHeight / 4) {
                    mContentLayoutParams.height = contentHeight - diff;
                } else {
                    mContentLayoutParams.height = contentHeight;
                }
                mContentView.requestLayout();
                mLastVisibleBottom = bottom;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getVisibleBottom() {
        Rect r = new Rect();
        mContentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    //获取底部虚拟nav高度
    private int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        boolean hasMenuKey = ViewConfiguration.get(context)
                .hasPermanentMenuKey();
        if ((!hasMenuKey)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier(
                    "navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = resources
                        .getDimensionPixelSize(resourceId);
            }
        }
        return navigationBarHeight;
    }

    /**
     * Checked on every layout pass, so the caller can turn resizing on and off at runtime.
     */
    public interface ResizeCondition {
        boolean shouldAdjust();
    }

}
