/*
 * Two process-wide mutable statics: an initialised flag, false by default, and the last error
 * code, which starts at -99.
 */
package com.fenvolin.payment.util;

public class GlobalState {
    public static boolean initialized;
    public static int lastErrorCode = -99;
}
