/*
 * Receives a download's outcome: subclasses must handle success with its response and file, and
 * failure; progress reports are ignored unless overridden.
 */
package com.jalnelix.android.lib.client.core.async;

import com.jalnelix.android.lib.client.core.Response;

import java.io.File;

public abstract class DownloadCallback {

    public abstract void onSuccess(final Response response, final File downloadFile);

    public abstract void onFail(final Throwable e);

    public void onDownloadProgress(long currentBytes, long totalBytes, float progress, long speed) {}
}
