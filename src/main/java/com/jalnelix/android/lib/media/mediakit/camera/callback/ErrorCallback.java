/*
 * Callback that receives an error message together with its exception.
 */
package com.jalnelix.android.lib.media.mediakit.camera.callback;

public interface ErrorCallback {
    void onError(String message, Exception e);
}
