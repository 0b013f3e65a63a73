package melrelor.idcard;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Settings of the ID-card scanning page, kept in shared preferences: which side to scan, the
 * quality thresholds and the highlight and shadow checks; and the scanning session's id.
 */
public class IdCardConfig {

    private static final String PREFS = "idcard_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 1 the front side, 2 the back side. */
    public static void setCardSide(Context context, int side) {
        prefs(context).edit().putInt("card_side", side).apply();
    }

    public static void setInIdCardRatio(Context context, float ratio) {
        prefs(context).edit().putFloat("in_idcard", ratio).apply();
    }

    public static void setInBoundRatio(Context context, float ratio) {
        prefs(context).edit().putFloat("in_bound", ratio).apply();
    }

    public static void setInClearRatio(Context context, float ratio) {
        prefs(context).edit().putFloat("in_clear", ratio).apply();
    }

    public static void setIgnoreHighlight(Context context, boolean ignore) {
        prefs(context).edit().putBoolean("ignore_highlight", ignore).apply();
    }

    public static void setIgnoreShadow(Context context, boolean ignore) {
        prefs(context).edit().putBoolean("ignore_shadow", ignore).apply();
    }

    /** Made once and kept, so the licence requests of one install share it. */
    public static String getSessionId(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("session_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("session_id", id).apply();
        }
        return id;
    }
}
