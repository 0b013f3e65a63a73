package com.fenvolin.lib.file.loader;

/**
 * Why a load failed: the URL and the exception thrown by the download or the cache.
 */
public class LoadingErrorReason {

    private final String url;
    private final Throwable exception;

    public LoadingErrorReason(String url, Throwable exception) {
        this.url = url;
        this.exception = exception;
    }

    public String getUrl() {
        return url;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "LoadingErrorReason{url=" + url + ", exception=" + exception + "}";
    }
}
