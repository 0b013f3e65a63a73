/*
 * Writes debug and error messages through android.util.Log under one class-wide tag, putting the
 * caller's tag in front of the message text. The untagged methods pass a null tag.
 */
package melrelor.util6;

import android.text.TextUtils;
import android.util.Log;

public class Logger2 {
    private static final String TAG = "";

    public static void debug(String message) {
        debugTagged(null, message);
    }

    public static void debugTagged(String tag, String message) {
        // Nothing is logged when both parts are null or empty; when only one is present, it alone
        // forms the text.
        if (TextUtils.isEmpty(tag) && TextUtils.isEmpty(message)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(tag)) {
            builder.append(tag).append("");
        }
        if (!TextUtils.isEmpty(message)) {
            builder.append(message);
        }
        Log.d(TAG, builder.toString());
    }

    public static void error(String message) {
        errorTagged(null, message);
    }

    public static void errorTagged(String tag, String message) {
        if (TextUtils.isEmpty(tag) && TextUtils.isEmpty(message)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(tag)) {
            builder.append(tag).append("");
        }
        if (!TextUtils.isEmpty(message)) {
            builder.append(message);
        }
        Log.e(TAG, builder.toString());
    }
}
