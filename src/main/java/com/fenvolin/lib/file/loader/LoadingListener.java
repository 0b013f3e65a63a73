package com.fenvolin.lib.file.loader;

/**
 * The outcome of a load: started, then exactly one of completed, failed or canceled. Called on
 * the download thread.
 */
public interface LoadingListener {

    void onLoadingStarted(String url);

    void onLoadingFailed(String url, LoadingErrorReason reason);

    void onLoadingCompleted(String url, LoadingFile file);

    void onLoadingCanceled(String url);
}
