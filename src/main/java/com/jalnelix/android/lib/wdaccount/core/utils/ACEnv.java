package com.jalnelix.android.lib.wdaccount.core.utils;

/**
 * The server environment the account pages talk to.
 */
public enum ACEnv {
    ONLINE,
    PRE,
    DAILY
}
