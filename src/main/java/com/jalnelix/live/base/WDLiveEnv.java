/*
 * Enumerates three environment constants: Daily, Pre and Online.
 */
package com.jalnelix.live.base;

public enum WDLiveEnv {
    Daily, Pre, Online
}
