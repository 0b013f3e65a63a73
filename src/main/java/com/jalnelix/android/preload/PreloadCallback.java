package com.jalnelix.android.preload;

import android.support.annotation.Nullable;

import java.util.Map;

public abstract class PreloadCallback<T> {

    /**
     * Defaults to true; accessResult sets it to true and takeResult sets it to false when queuing
     * the callback for a pending id.
     */
    private boolean isSaveResult = true;

    /**
     * 结果处理完成回调
     */
    public abstract void complete();

    /**
     * 正在处理中
     */
    public abstract void loading();

    /**
     * 结果回调
     * @param obj 数据
     * @param params 参数
     * @param callbackParams 额外参数
     */
    public abstract void result(@Nullable T obj, @Nullable Map<Object, Object> params,
            @Nullable Object callbackParams);

    boolean isSaveResult() {
        return isSaveResult;
    }

    void setSaveResult(boolean saveResult) {
        isSaveResult = saveResult;
    }
}
