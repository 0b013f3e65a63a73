package com.jalnelix.android.wdb.search.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * View helpers of the search cards.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Lets a small view take touches up to extra pixels around it, through a TouchDelegate set on
     * its parent once the view is laid out.
     */
    public static void expandTouchArea(final View view, final int extra) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.left -= extra;
                bounds.top -= extra;
                bounds.right += extra;
                bounds.bottom += extra;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
