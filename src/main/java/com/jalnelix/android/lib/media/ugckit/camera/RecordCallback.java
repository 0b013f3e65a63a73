/*
 * Receives recording results from WDCameraWrapper; every method is a no-op by default, and a
 * successful save arrives through onRecordError with code RESULT_SUCCESS.
 */
package com.jalnelix.android.lib.media.ugckit.camera;

import android.os.Bundle;

public interface RecordCallback {
    default void onRecordCancel() {

    }

    default void onRecordComplete(String filePath) {

    }

    default void onRecordError(int code, String message, String filePath, String tag) {

    }

    default void onRecordProgress(long time) {

    }

    default void onRecordEvent(int type, Bundle bundle) {

    }
}
