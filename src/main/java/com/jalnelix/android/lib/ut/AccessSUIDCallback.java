package com.jalnelix.android.lib.ut;

/**
 * Callback for delivering a suid; implementations receive the value only through onReceive.
 */
public interface AccessSUIDCallback {
    /**
     * 返回suid
     *
     * @param suid suid
     */
    void onReceive(String suid);
}
