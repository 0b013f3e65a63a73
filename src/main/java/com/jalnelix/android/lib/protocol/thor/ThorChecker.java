package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.os.Debug;

/**
 * isEnabled: the app runs where it can be tampered with (rooted or hooked); isActive: a debugger
 * or an emulator is attached.
 */
public final class ThorChecker {
    private ThorChecker() {
    }

    public static boolean isEnabled(Context context) {
        return ThorDetector.isRoot(context) || ThorDetector.isHook(context);
    }

    public static boolean isActive(Context context) {
        return Debug.isDebuggerConnected() || ThorDetector.isEmulator(context);
    }
}
