package com.jalnelix.android.lib.protocol.upload;

import java.io.File;

/**
 * Result of uploading one file; onFinish follows either outcome.
 */
public interface WDUploadCallback {
    void onSuccess(File file, UploadResult result);

    void onError(File file, UploadException e);

    void onFinish(File file);
}
