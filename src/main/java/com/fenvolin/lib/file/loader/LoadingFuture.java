package com.fenvolin.lib.file.loader;

/**
 * Handle of one load request.
 */
public interface LoadingFuture {

    /** Stops delivering callbacks for this request; the download goes on for other requests of the same URL. */
    void cancel();
}
