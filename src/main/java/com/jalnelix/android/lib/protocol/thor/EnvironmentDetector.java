package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

/**
 * The environment checks reported with device information; the same checks as ThorDetector.
 */
public final class EnvironmentDetector {
    private EnvironmentDetector() {
    }

    public static boolean isRoot(Context context) {
        return ThorDetector.isRoot(context);
    }

    public static boolean isEmulator(Context context) {
        return ThorDetector.isEmulator(context);
    }

    public static boolean isHook(Context context) {
        return ThorDetector.isHook(context);
    }

    public static boolean isParallel(Context context) {
        return ThorDetector.isParallel(context);
    }
}
