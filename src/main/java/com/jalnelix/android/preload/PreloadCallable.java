package com.jalnelix.android.preload;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * The work of one preload. {@link #call()} starts loading (it may finish later on another
 * thread) and the result is handed over with {@link #deliver}; callbacks waiting for the id then
 * receive it.
 */
public abstract class PreloadCallable<T> {

    private volatile String id;

    void prepare(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Starts loading; call {@link #deliver} once with the outcome. */
    public abstract void call();

    /**
     * Hands over the result. extra carries the failure (e.g. a Status) when loading failed, and
     * is null on success.
     */
    protected final void deliver(@Nullable T value, @Nullable Map<Object, Object> params, @Nullable Object extra) {
        String current = id;
        if (current != null) {
            MainThreadHelper.getInstance().putResult(current, value, params, extra);
        }
    }
}
