package com.jalnelix.android.lib.imagecompress.base.engine;

import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;

import java.util.List;

/**
 * Results of an asynchronous batch, once all its requests have ended.
 */
public interface CompressCallback {

    void onCompressResult(List<CompressResult> results);
}
