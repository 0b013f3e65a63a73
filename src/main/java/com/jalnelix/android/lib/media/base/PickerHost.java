package com.jalnelix.android.lib.media.base;

import android.content.Intent;

import com.jalnelix.android.lib.media.base.flow.CaptureLifecycleListener;

/**
 * A picker page inside a capture flow. The host activity hands it the reenter result of a preview
 * (share element index) and the flow's lifecycle listener.
 */
public interface PickerHost {

    /**
     * Called by the host activity's onActivityReenter; hands the result to both result hooks.
     */
    default void onReenter(int resultCode, Intent data) {
        onShareResult(resultCode, data);
        onPreviewResult(resultCode, data);
    }

    default void onShareResult(int requestCode, Intent data) {
    }

    default void onPreviewResult(int requestCode, Intent data) {
    }

    default void onActivityResult(int requestCode, Intent data) {
    }

    default void setLifecycleListener(CaptureLifecycleListener listener) {
    }
}
