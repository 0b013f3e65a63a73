package com.jalnelix.android.wdb.melrelor.purple;

/**
 * Logging helpers that swallow LinkageError, so a missing WdzbLog class at runtime never reaches
 * the caller. safeStart logs info, and safeStop logs error.
 */
final class PurpleVNativeBridge {
    private PurpleVNativeBridge() {
    }

    static void safeStart(String message) {
        try {
            melrelor.admin.WdzbLog.info(message);
        } catch (LinkageError ignored) {
            // Logger not available at runtime; ignore.
        }
    }

    static void safeStop(String message) {
        try {
            melrelor.admin.WdzbLog.error(message);
        } catch (LinkageError ignored) {
            // Logger not available at runtime; ignore.
        }
    }
}
