package com.jalnelix.android.wdb.business.common.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/** Widens a small view's touch area on each side by the given dips, through its parent. */
public final class TouchUtil {
    private TouchUtil() {}

    public static void expendTouchArea(final View view, final int expendDp) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                int size = (int) (expendDp * view.getResources().getDisplayMetrics().density + 0.5f);
                rect.left -= size;
                rect.top -= size;
                rect.right += size;
                rect.bottom += size;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
