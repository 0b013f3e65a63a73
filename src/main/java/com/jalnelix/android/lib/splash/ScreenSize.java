/*
 * Reports the default display's width and height as they are in its unrotated orientation, caching
 * each in a static field once it is first computed. Both methods swap the reported sides when the
 * display is turned 90 or 270 degrees, so the results stay the same across rotation.
 */
package com.jalnelix.android.lib.splash;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

class ScreenSize {
    private static int cachedWidth;
    private static int cachedHeight;

    /**
     * 获取屏幕宽度
     * @param context 上下文
     * @return 返回屏幕宽度
     */
    @SuppressWarnings("deprecation")
    static int getScreenWidth(Context context) {
        // Zero means not yet computed, so a zero result is tried again on the next call.
        if (cachedWidth == 0) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(wm == null){
            // Without a window manager this returns 0 and leaves the cache empty.
            return cachedWidth;
        }
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        // At 90 or 270 degrees the display reports swapped sides: a 1080x1920 screen turned
        // sideways reports 1920x1080, and getHeight still gives width 1080.
        if (Surface.ROTATION_0 == rotation || Surface.ROTATION_180 == rotation) {
            cachedWidth = display.getWidth();
        } else {
            cachedWidth = display.getHeight();
        }
    }
        return cachedWidth;
    }


    /**
     * 获取屏幕高度
     * @param context 上下文
     * @return 返回屏幕高度
     */
    @SuppressWarnings("deprecation")
    static int getScreenHeight(Context context) {
        if (cachedHeight == 0) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(wm == null){
            return cachedHeight;
        }
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        // Mirrors the width swap, so the sideways 1920x1080 report still yields height 1920.
        if (Surface.ROTATION_0 == rotation || Surface.ROTATION_180 == rotation) {
            cachedHeight = display.getHeight();
        } else {
            cachedHeight = display.getWidth();
        }
    }

        return cachedHeight;
    }
}
