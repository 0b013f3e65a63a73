/*
 * Callback that receives one frame's data as a byte array.
 */
package com.jalnelix.android.lib.media.mediakit.camera.callback;

public interface FrameCallback2 {
    void onFrame(byte [] bytes);
}
