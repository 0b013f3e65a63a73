package com.jalnelix.android.lib.safemode.common;

/**
 * The stored launch-failure streak: how many launches of which app version failed, and when the
 * streak was last counted.
 */
public class RepairState {
    public int count;
    public long timestamp;
    public String appVersion;
}
