package com.jalnelix.wdupdate.lib.update;

/**
 * Result of an update check started through AppContextHolder; the status codes are those of
 * {@link UpdateListener}.
 */
public interface UpdateCallback {
    void onUpdateReturn(int status, UpdateResponse updateResponse);
}
