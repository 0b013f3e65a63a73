package com.jalnelix.android.preload;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Receives a preloaded result: onStart when the result is asked for, then onFinish and onResult
 * once it is there (at once when it already is), or onCancel when the preload is dropped while
 * still running. Called on the main thread.
 */
public abstract class PreloadCallback<T> {

    /**
     * Defaults to true; accessResult sets it to true and takeResult sets it to false when queuing
     * the callback for a pending id.
     */
    private boolean isSaveResult = true;

    /** The result was asked for; it may still be loading. */
    public void onStart() {
    }

    /** The result is there; onResult follows. */
    public void onFinish() {
    }

    /** The preload was dropped before it finished. */
    public void onCancel() {
    }

    /**
     * 结果回调
     * @param obj 数据
     * @param params 参数
     * @param callbackParams 额外参数 (the loader's failure, e.g. a Status, when it failed)
     */
    public abstract void onResult(@Nullable T obj, @Nullable Map<Object, Object> params,
            @Nullable Object callbackParams);

    /** 正在处理中 */
    public void loading() {
        onStart();
    }

    /** 结果处理完成回调 */
    public void complete() {
        onFinish();
    }

    /** 结果回调 */
    public void result(@Nullable T obj, @Nullable Map<Object, Object> params, @Nullable Object callbackParams) {
        onResult(obj, params, callbackParams);
    }

    boolean isSaveResult() {
        return isSaveResult;
    }

    void setSaveResult(boolean saveResult) {
        isSaveResult = saveResult;
    }
}
