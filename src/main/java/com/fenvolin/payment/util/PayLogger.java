/*
 * Sends debug, warning and error messages through one Logger obtained for the tag "pay", passing
 * that tag and the varargs on each call. If the logger throws, the stack trace is printed and the
 * exception does not reach the caller.
 */
package com.fenvolin.payment.util;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

public class PayLogger {

    public static final String tag = "pay";

    private static Logger logger = LoggerFactory.getLogger(tag);

    /**
     * args are passed as given. UnionPayHelper, for one, passes alternating label and value pairs.
     */
    public static void logDebug(String message, Object... args){
        try {
            logger.du(tag,message,args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void logWarning(String message, Object... args){
        try {
            logger.wu(tag,message,args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void logError(String message, Object... args){
        try {
            logger.eu(tag,message,args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
