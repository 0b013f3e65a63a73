/*
 * Holds two string key constants; nothing in them is computed or checked.
 */
package com.jalnelix.android.lib.guard.internal;

public class Const {
    public static final String KEY_EXCEPTIONS = "proguard_exceptions";
    public static final String KEY_ONLINE_APM = "online_apm";
}
