package com.jalnelix.android.preload;

import androidx.annotation.NonNull;

/**
 * The page side of preloading: a page asks for the result a launch task preloaded under an id.
 * Both calls return false when nothing was preloaded under the id, so the page loads by itself.
 */
public final class PreloadManager {

    private static final PreloadManager INSTANCE = new PreloadManager();

    private PreloadManager() {
    }

    public static PreloadManager getInstance() {
        return INSTANCE;
    }

    /** Starts a preload under the id on a background thread. */
    public <T> void preload(@NonNull String id, @NonNull PreloadCallable<T> callable) {
        WDPreLoader.getInstance().preloadAsync(id, callable);
    }

    /** Receives the result and keeps it for later subscribers. */
    public <T> boolean subscribe(@NonNull String id, @NonNull PreloadCallback<T> callback) {
        return WDPreLoader.getInstance().accessResult(id, callback);
    }

    /** Receives the result and consumes it: only one page gets it. */
    public <T> boolean attach(@NonNull String id, @NonNull PreloadCallback<T> callback) {
        return WDPreLoader.getInstance().takeResult(id, callback);
    }

    /** Drops the id's result; waiting callbacks get onCancel. */
    public void cancel(@NonNull String id) {
        WDPreLoader.getInstance().clearResult(id);
    }
}
