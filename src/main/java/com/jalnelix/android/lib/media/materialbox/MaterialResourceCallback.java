package com.jalnelix.android.lib.media.materialbox;

/**
 * Result of a material box call: the loaded data on success, or an error code and message.
 * MaterialBoxManager posts both to the main thread.
 */
public interface MaterialResourceCallback<T> {

    void onSuccess(T result);

    void onFail(int errorCode, String errorMsg);
}
