// Stand-in for the Bugly crash service library (com.tencent.bugly.library), not served: reports go to the log, user data is kept.
package com.tencent.bugly.library;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Bugly {
    private static final String TAG = "Bugly";
    private static final Map<String, String> userData = new ConcurrentHashMap<>();
    private static volatile String userId;
    private static volatile String uniqueId;

    public static void putUserData(Context context, String key, String value) {
        if (key != null && value != null) {
            userData.put(key, value);
        }
    }

    public static Map<String, String> getUserData() {
        return userData;
    }

    public static void updateUserId(Context context, String id) {
        userId = id;
    }

    public static void updateUniqueId(Context context, String id) {
        uniqueId = id;
    }

    /** A caught exception, logged with the user's id and data. */
    public static void handleCatchException(Thread thread, Throwable throwable, String message, byte[] extraData,
                                            boolean enableAllThreadStack) {
        Log.e(TAG, "caught on " + (thread == null ? "?" : thread.getName()) + ": " + message + " user=" + userId
                + " device=" + uniqueId + " data=" + userData, throwable);
    }

    /** An error from another runtime (for example Dart), logged with its stack and tags. */
    public static void postException(int category, String errorType, String errorMsg, String stack,
                                     Map<String, String> extraInfo) {
        Log.e(TAG, "category " + category + " " + errorType + ": " + errorMsg + " tags=" + extraInfo + " user=" + userId
                + "\n" + stack);
    }
}
