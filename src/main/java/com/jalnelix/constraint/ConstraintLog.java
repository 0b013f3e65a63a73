/*
 * Writes messages at error level under one tag, but only while the singleton's logging flag is on.
 */
package com.jalnelix.constraint;

import android.util.Log;

final class ConstraintLog {

    final static String TAG = "constraint";

    public static void log(String msg) {
        if (WDConstraint.getInstance().isLogEnabled()) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
