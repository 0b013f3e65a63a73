package com.jalnelix.android.lib.media.base.util;

/**
 * The debug switches under the names the media utilities use; DebugUtils holds them.
 */
public final class DebugConfig2 {

    private DebugConfig2() {
    }

    public static boolean isEnabled() {
        return DebugUtils.isDebug();
    }

    public static boolean isDebug() {
        return DebugUtils.isDebug();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return DebugUtils.getBoolean(key, defValue);
    }
}
