/*
 * Static wrapper that sends the share module's debug and error messages to a single logger tagged
 * "wdbshare".
 */
package com.jalnelix.android.wdb.share.util;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

public class ShareLogger {

    private static final String TAG = "wdbshare";

    private static Logger logger = LoggerFactory.getLogger(TAG);


    public static void logDebug(String message) {
        logger.d(message);
    }

    public static void logChange(String old, String after) {
        // Null arguments are written as "null", for example "before:null  after:b".
        String changeMsg = String.format("before:%s  after:%s", old, after);
        logger.d(changeMsg);
    }

    public static void logError(String errorMsg) {
        logger.e(errorMsg);
    }

    public static void logException(String errorMsg, Throwable throwable) {
        logger.e(errorMsg, throwable);
    }
}
