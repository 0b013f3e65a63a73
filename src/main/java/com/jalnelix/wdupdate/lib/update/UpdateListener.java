package com.jalnelix.wdupdate.lib.update;

/**
 * Result of an update check: status 0 no update, 1 or 2 the update type of a newer version, 500 a
 * failed check.
 */
public interface UpdateListener {
    void onUpdate(int status, UpdateResponse updateResponse);
}
