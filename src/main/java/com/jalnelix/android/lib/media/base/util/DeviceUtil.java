package com.jalnelix.android.lib.media.base.util;

import android.os.Build;

/**
 * What the device's Android version allows the media code to do.
 */
public class DeviceUtil {

    /**
     * From KitKat on, BitmapFactory may decode into any reusable bitmap whose allocation is large
     * enough; before, only into one of the same size without subsampling.
     */
    public static boolean supportsFlexibleBitmapReuse() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
