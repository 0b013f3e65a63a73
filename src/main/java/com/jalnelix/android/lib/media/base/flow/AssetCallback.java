/*
 * Callback for processing one asset: progress and success carry the asset, removal reports it,
 * errors carry a code and message.
 */
package com.jalnelix.android.lib.media.base.flow;

import com.jalnelix.android.lib.media.base.AssetInterface;

public interface AssetCallback<T extends AssetInterface>
{
    /**
     * 处理结果回调, 定制化的回调
     * @param value
     */
    void onSuccess(T value);
    void onProgress(T value, int progress);
    void onRemoved(T value);
    void onError(int errorCode, String errorMsg);
}
