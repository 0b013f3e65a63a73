package com.jalnelix.android.lib.media.mediakit.camera;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands the camera pipeline's capture events to a WdCamera.RecordCallback. One adapter per
 * callback, so removing a callback removes the adapter that was added for it.
 */
final class RecordCallbackAdapter implements CameraPreviewManager.CaptureListener {
    private static final Map<WdCamera.RecordCallback, WeakReference<RecordCallbackAdapter>> ADAPTERS =
            new WeakHashMap<>();

    private final WdCamera.RecordCallback callback;

    private RecordCallbackAdapter(WdCamera.RecordCallback callback) {
        this.callback = callback;
    }

    static synchronized RecordCallbackAdapter of(WdCamera.RecordCallback callback) {
        WeakReference<RecordCallbackAdapter> ref = ADAPTERS.get(callback);
        RecordCallbackAdapter adapter = ref != null ? ref.get() : null;
        if (adapter == null) {
            adapter = new RecordCallbackAdapter(callback);
            ADAPTERS.put(callback, new WeakReference<>(adapter));
        }
        return adapter;
    }

    @Override
    public void onRecordStart() {
        callback.onStart3();
    }

    @Override
    public void onRecordProgress(long duration) {
        callback.onDuration(duration);
    }

    @Override
    public void onCombineStart() {
        callback.onStop3();
    }

    @Override
    public void onCombineProgress(float progress) {
        callback.onProgress(progress);
    }

    /** One segment has been written. */
    @Override
    public void onRecordComplete() {
        callback.onPause3();
    }

    @Override
    public void onRecordError(Exception e) {
        callback.onPauseError(e);
    }

    @Override
    public void onCombineError(Exception e) {
        callback.onStopError(e);
    }

    @Override
    public void onCombineComplete(String outputPath, long duration) {
        callback.onSaved(outputPath, duration);
    }

    @Override
    public void onPhotoSaved(String path) {
        callback.onFileSaved(path);
    }

    @Override
    public void onPhotoError(Exception e) {
        callback.onError(e);
    }
}
