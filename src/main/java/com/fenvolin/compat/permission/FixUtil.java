package com.fenvolin.compat.permission;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;

/**
 * Android 8.0 refuses a fixed orientation on a translucent or floating activity; these helpers
 * detect such an activity and clear its requested orientation.
 */
public final class FixUtil {
    private FixUtil() {
    }

    public static boolean isTranslucentOrFloating(Activity activity) {
        TypedArray array = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent,
                android.R.attr.windowIsFloating,
                android.R.attr.windowSwipeToDismiss});
        try {
            boolean translucent = array.getBoolean(0, false);
            boolean floating = array.getBoolean(1, false);
            boolean swipeToDismiss = !array.hasValue(0) && array.getBoolean(2, false);
            return floating || translucent || swipeToDismiss;
        } finally {
            array.recycle();
        }
    }

    /**
     * Sets the activity's requested orientation to unspecified.
     *
     * @return true when it was changed
     */
    public static boolean fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            if (info == null) {
                return false;
            }
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
