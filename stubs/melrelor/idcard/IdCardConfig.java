// Stand-in for the ID-card OCR SDK's settings: kept in the app's preferences for the scan screen.
package melrelor.idcard;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class IdCardConfig {
    private static final String NAME = "idcard_config";

    private IdCardConfig() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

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
