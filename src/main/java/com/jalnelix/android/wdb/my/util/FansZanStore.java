package com.jalnelix.android.wdb.my.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per user: when the fans and follow lists were last seen (tag "FANS" or "FOLLOW"), and the liked
 * count last shown. The My page sends the timestamps so the server can count what is new since.
 */
public final class FansZanStore {
    private static final String SP_NAME = "wdb_my_fans_zan";

    private FansZanStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** The time saved for the user and tag, in ms, or 0 when none was saved. */
    public static long loadTimestamp(Context context, String userId, String tag) {
        return prefs(context).getLong("time_" + tag + "_" + userId, 0L);
    }

    /** Records now as the time the user last saw the list named by tag. */
    public static void saveTimestamp(Context context, String userId, String tag) {
        prefs(context).edit().putLong("time_" + tag + "_" + userId, System.currentTimeMillis()).apply();
    }

    public static void saveZanNum(Context context, String userId, long zanNum) {
        prefs(context).edit().putLong("zan_" + userId, zanNum).apply();
    }
}
