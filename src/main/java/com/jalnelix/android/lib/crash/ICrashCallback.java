package com.jalnelix.android.lib.crash;

/**
 * Told of a crash once its tombstone is written.
 */
public interface ICrashCallback {
    /**
     * @param crashType               1 Java crash, 2 native crash, 3 ANR
     * @param logPath                 the tombstone file
     * @param emergencyPath           extra data written when the tombstone could not be, or null
     * @param crashTimeMillisFromInit milliseconds from WDCrash init to the crash
     */
    void onCrash(int crashType, String logPath, String emergencyPath, long crashTimeMillisFromInit) throws Exception;
}
