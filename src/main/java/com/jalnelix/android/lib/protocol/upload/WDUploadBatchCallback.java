package com.jalnelix.android.lib.protocol.upload;

import java.io.File;
import java.util.List;

/**
 * Result of uploading several files: all results in file order, each file's error, then the end.
 */
public interface WDUploadBatchCallback {
    void onBatchSuccess(List<File> files, List<UploadResult> results);

    void onBatchError(List<File> files, File file, UploadException e);

    void onBatchFinish(List<File> files);
}
