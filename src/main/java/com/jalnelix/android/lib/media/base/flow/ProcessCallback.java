package com.jalnelix.android.lib.media.base.flow;

/**
 * Progress of processing one asset: started, how far, done, or failed.
 */
public interface ProcessCallback<A> {
    void onStart(A asset);

    void onProgress(A asset, int progress);

    void onComplete(A asset);

    void onError(int code, String message);
}
