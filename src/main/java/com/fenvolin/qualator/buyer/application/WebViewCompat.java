/*
 * Chooses the WebView data directory for the buyer process at API level 36 on devices whose
 * manufacturer or brand matches the check below. configureWebViewDataDir waits until privacy
 * agreement is known from setPrivacyAgreed or stored preferences, then tries to take the default
 * directory through WebViewDirLock, and if that fails sets a unique directory suffix. The outcome
 * is kept as a string read through getStatus. Both entry points are synchronized on the class.
 */
package com.fenvolin.qualator.buyer.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import java.util.UUID;

/**
 * Handles WebView data directory configuration for Android 16 + vivo.
 *
 * <p>A WebView data-directory suffix cannot be set once WebView is in use, so
 * call configureWebViewDataDir(Context) before any WebView is created.
 */
public final class WebViewCompat {
    private static final String prefsFileName = "webview_startup_privacy";
    private static final String prefsKey = "show_priacyDialog_6.0.0:show_priacyDialog725";
    private static final String buyerProcessName = "com.fenvolin.qualator.buyer";

    /**
     * Set only once agreement is known, so a call made before agreement can be retried.
     */
    private static boolean initialized;
    private static Boolean cachedPrivacyAgreed;
    /**
     * Kept in a static field so the lock stays referenced after the method returns.
     */
    private static WebViewDirLock dataDirLock;
    /**
     * Volatile because getStatus reads it without the class lock.
     */
    private static volatile String status = "not_applicable";

    static synchronized void configureWebViewDataDir(Context context) {
        if (initialized) {
            return;
        }
        if (!isPrivacyAgreed(context)) {
            // Deferred until setPrivacyAgreed(context, true) is called.
            status = "deferred_privacy";
            return;
        }
        initialized = true;
        status = "not_applicable";
        // getProcessName needs API level 28; the short-circuit order means it runs only when the
        // level is 36.
        if (Build.VERSION.SDK_INT != 36
                || (!"vivo".equalsIgnoreCase(Build.MANUFACTURER)
                && !"vivo".equalsIgnoreCase(Build.BRAND))
                || !buyerProcessName.equals(Application.getProcessName())) {
            return;
        }

        try {
            dataDirLock = WebViewDirLock.acquire(
                    context.getFilesDir(),
                    context.getDataDir());
            // Null means another process holds the default directory, so the suffix path below
            // runs; an exception also falls through to it.
            if (dataDirLock != null) {
                status = "default";
                return;
            }
        } catch (Exception e) {
            Log.w("WebViewCompat", "Could not inspect default WebView directory", e);
        }

        // The default directory is not available: use a unique per-process suffix.
        try {
            // Process id plus a random UUID keeps the suffix unique even when a later process gets
            // the same id.
            String suffix = "vivo16_" + android.os.Process.myPid() + "_" + UUID.randomUUID();
            // The platform throws IllegalStateException here if WebView was already used in this
            // process; the catch below records that in status.
            WebView.setDataDirectorySuffix(suffix);
            status = "isolated:" + suffix;
            Log.w("WebViewCompat", "WebView directory conflict; selected " + suffix);
        } catch (Exception e) {
            status = "configuration_failed:" + e.getClass().getSimpleName();
            Log.e("WebViewCompat", "Could not configure isolated WebView data directory", e);
        }
    }

    /**
     * Caches and persists the privacy-agreement state and, once agreed,
     * configures the WebView data directory.
     */
    public static synchronized void setPrivacyAgreed(Context context, boolean agreed) {
        // Cached before the write, so isPrivacyAgreed returns this value even if the preference
        // write fails.
        cachedPrivacyAgreed = agreed;
        try {
            android.content.SharedPreferences prefs = context.getSharedPreferences(
                    prefsFileName,
                    Context.MODE_PRIVATE);
            // Writes only on change, and apply saves asynchronously.
            if (prefs.getBoolean(prefsKey, false) != agreed) {
                prefs.edit().putBoolean(prefsKey, agreed).apply();
            }
        } catch (RuntimeException ignored) {
        }
        // Passing false never undoes a directory that was already configured.
        if (agreed) {
            configureWebViewDataDir(context);
        }
    }

    private static boolean isPrivacyAgreed(Context context) {
        if (cachedPrivacyAgreed != null) {
            return cachedPrivacyAgreed;
        }
        try {
            // Without a cached value the stored one decides; a missing key or a read failure
            // counts as not agreed.
            return context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE)
                    .getBoolean(prefsKey, false);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    static String getStatus() {
        return status;
    }

    private WebViewCompat() {
    }
}
