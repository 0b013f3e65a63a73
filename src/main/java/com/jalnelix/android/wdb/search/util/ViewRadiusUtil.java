package com.jalnelix.android.wdb.search.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds the corners of a view by clipping it to a rounded outline.
 */
public final class ViewRadiusUtil {

    private ViewRadiusUtil() {
    }

    /** Corners of radius pixels. */
    public static void setRadius(View view, final int radius) {
        setRoundRadius(view, (float) radius);
    }

    public static void setRoundRadius(View view, final float radius) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(radius > 0);
    }
}
