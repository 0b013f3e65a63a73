// Stand-in for the privacy sentry library (com.yl.lib): the switch that lets the app read the clipboard.
package com.yl.lib.sentry.hook.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.yl.lib.sentry.hook.PrivacySentry;

public class PrivacyClipBoardManager {
    private static final String PREFS = "privacy_sentry";
    private static final String KEY_READ_CLIPBOARD = "read_clipboard_enable";

    /** Reached as PrivacyClipBoardManager.Companion, like a Kotlin companion (also through reflection). */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private volatile Boolean memoryValue;

        private Companion() {
        }

        public boolean isReadClipboardEnable() {
            SharedPreferences sp = prefs();
            if (sp != null) {
                return sp.getBoolean(KEY_READ_CLIPBOARD, true);
            }
            return memoryValue == null || memoryValue;
        }

        public void openReadClipboard() {
            set(true);
        }

        public void closeReadClipboard() {
            set(false);
        }

        private void set(boolean enable) {
            memoryValue = enable;
            SharedPreferences sp = prefs();
            if (sp != null) {
                sp.edit().putBoolean(KEY_READ_CLIPBOARD, enable).apply();
            }
        }

        private static SharedPreferences prefs() {
            Application app = PrivacySentry.Privacy.getContext();
            return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }
}
