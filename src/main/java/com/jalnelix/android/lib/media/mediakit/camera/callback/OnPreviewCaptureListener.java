package com.jalnelix.android.lib.media.mediakit.camera.callback;

/**
 * Listener slot of CameraConfig for a captured preview frame; the config only holds and clears it.
 */
public interface OnPreviewCaptureListener {
}
