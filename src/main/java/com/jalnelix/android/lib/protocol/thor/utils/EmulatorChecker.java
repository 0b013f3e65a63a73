package com.jalnelix.android.lib.protocol.thor.utils;

import android.content.Context;
import android.os.Build;

/**
 * Names the ROM the device runs: maker, brand and build display id.
 */
public final class EmulatorChecker {
    private EmulatorChecker() {
    }

    public static String getRom(Context context) {
        return Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.DISPLAY;
    }
}
