package com.qualator.lib.imagehunter;

import android.net.Uri;

/**
 * Receives the result of each image load, for reporting.
 */
public interface ImageReport {
    void onLoadSucceed(Uri uri, long costMillis);

    void onLoadFailed(Uri uri, Throwable throwable);
}
