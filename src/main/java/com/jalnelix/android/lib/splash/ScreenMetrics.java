/*
 * Caches the default display's width and height as they would read in portrait or upside-down
 * orientation, swapping the two when the display is turned 90 or 270 degrees. Each value is read
 * once per process into a static field. Zero means "not yet read", so a zero value is looked up
 * again on the next call, and a later rotation never changes a cached value.
 */
package com.jalnelix.android.lib.splash;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

class ScreenMetrics {

    private static int cachedWidth = 0;

    private static int cachedHeight = 0;

    static int getDisplayWidth(Context context) {
        if (cachedWidth == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Without a window manager zero is returned and nothing is cached, so the next call
            // tries again.
            if (wm == null) {
                return cachedWidth;
            }
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                cachedWidth = display.getWidth();
            } else {
                cachedWidth = display.getHeight();
            }
        }
        return cachedWidth;
    }

    static int getDisplayHeight(Context context) {
        if (cachedHeight == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return cachedHeight;
            }
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                cachedHeight = display.getHeight();
            } else {
                cachedHeight = display.getWidth();
            }
        }
        return cachedHeight;
    }
}
