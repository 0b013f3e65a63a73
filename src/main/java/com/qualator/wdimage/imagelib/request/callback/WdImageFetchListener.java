package com.qualator.wdimage.imagelib.request.callback;

import android.graphics.Bitmap;

/**
 * Result of a fetch without a view (FetchImgForCallback): the decoded bitmap, a failure or a
 * cancellation, each with the requested URL. The bitmap is only valid during onFetchSuccess.
 */
public interface WdImageFetchListener {

    void onFetchSuccess(String url, Bitmap bitmap);

    void onFetchFailed(String url);

    void onCanceled(String url);
}
