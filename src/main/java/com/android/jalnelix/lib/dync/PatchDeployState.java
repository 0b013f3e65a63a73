package com.android.jalnelix.lib.dync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.jalnelix.lib.dync.monitor.WTReport;

/**
 * The deploy state of the hot patch ("online", "offline" or "debug") as the deploy config last set
 * it, kept in the app's preferences, and the deploy events reported to WTReport. The served Tinker
 * has no place for either.
 */
public final class PatchDeployState {
    private static final String PREFS = "tinker_patch_deploy";
    private static final String KEY_STATE = "patch_state";
    static final String ONLINE = "online";
    static final String DEBUG = "debug";

    private PatchDeployState() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    public static void setPatchState(Context context, String state) {
        prefs(context).edit().putString(KEY_STATE, state == null ? "" : state).commit();
    }

    public static String getPatchState(Context context) {
        return prefs(context).getString(KEY_STATE, "");
    }

    public static boolean patchOnline(Context context) {
        return TextUtils.equals(ONLINE, getPatchState(context));
    }

    /** Set by the debug page: deploy configs are ignored while it holds. */
    public static boolean patchDebug(Context context) {
        return TextUtils.equals(DEBUG, getPatchState(context));
    }

    /** The server's state for the patch differs from the one stored here. */
    public static void onConflict(Context context, String patchMd5, boolean serverOnline, boolean localOnline) {
        WTReport.getInstance(context).onConflict(patchMd5, serverOnline, localOnline);
    }

    public static void onReceivePatchInfo(Context context, String url, String patchMd5) {
        WTReport.getInstance(context).onReceivePatchInfo(url, patchMd5);
    }

    public static void onPrePatch(Context context, String url, long length, String fileMd5, boolean isZip, boolean md5Matches) {
        WTReport.getInstance(context).onPrePatch(url, length, fileMd5, isZip, md5Matches);
    }
}
