/*
 * Fits the activity's root content view to the visible part of the window, so the view can shrink
 * when the soft keyboard covers the lower screen. assistActivity builds an instance whose
 * constructor registers a global-layout listener on the first child of android.R.id.content; that
 * listener holds the only reference the code keeps. On each layout pass the visible height is
 * measured. When it differs from the last recorded value, the child's layout height is rewritten
 * and a new layout requested.
 */
package com.jalnelix.android.wdb.webview.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.jalnelix.android.wdb.business.common.util.Rom;

/**
 * 根据可见区域调整内容视图高度
 */
public class FixKeyboardHelper {

    private int usableHeightPrevious;
    private View mChildOfContent;
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * Needs the content view already set, since the first child of android.R.id.content is the
     * view being resized.
     */
    private FixKeyboardHelper(Activity activity, final boolean translucent) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent(translucent);
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    /**
     * @param activity    the activity to care about the view size.
     * @param translucent whether transparent navigation
     */
    public static void assistActivity(Activity activity, boolean translucent) {
        new FixKeyboardHelper(activity, translucent);
    }

    private void possiblyResizeChildOfContent(boolean translucent) {
        int usableHeightNow = computeUsableHeight(translucent);
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = computeUsableHeight(translucent);
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            // Recording the height makes the pass triggered by requestLayout a no-op until the
            // visible frame changes again.
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Calculate the usable height of the screen.
     *
     * @param translucent the navigation whether transparent
     * @return the usable height
     */
    private int computeUsableHeight(boolean translucent) {
        // Height runs down to the visible bottom edge, which rises above a shown keyboard. The top
        // is subtracted unless the navigation is translucent or Rom.isVivo() holds below Android
        // P, so top 80 and bottom 1800 give 1720, or 1800 when translucent.
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        boolean needCheckTop = !translucent;
        if (Rom.isVivo() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            needCheckTop = true;
        }
        return (r.bottom - (needCheckTop ? r.top : 0));
    }

}
