package com.jalnelix.android.lib.supdate;

import android.content.Context;

/**
 * The last failed merge, as "<patch file name>|<result code>"; cleared by a successful one.
 */
class PatchStatusStore {
    private static final String PREFS = "supdate";
    private static final String KEY = "last_merge_status";

    static void save(Context context, String status) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, status).apply();
    }

    static void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).apply();
    }
}
