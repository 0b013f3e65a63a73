package melrelor.util;

import android.util.Log;

/**
 * Debug log of the face verification SDK.
 */
public final class LogUtil {

    private static final String TAG = "FaceSdk";

    private LogUtil() {
    }

    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }
}
