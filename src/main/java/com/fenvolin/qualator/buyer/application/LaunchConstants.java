/*
 * Shared constant keys and one integer code, referenced by name from other code.
 */
package com.fenvolin.qualator.buyer.application;

public class LaunchConstants {
    public static final String LAUNCH = "Launch";
    public static final String LAUNCH_TIME = "LaunchTime";
    public static final int ROUTE_CODE = 3014;
    public static final String SDK_INIT = "sdkInit";
    public static final String SDK_USE = "sdkUse";
}
