package com.qualator.upload;

import com.qualator.upload.model.Status;

import java.io.File;
import java.util.List;

/**
 * Result of an UploadManager upload, on the main thread. A single upload reports onSuccess(T) or
 * onFailure(status, error) and its progress; a list upload reports onSuccess(List) once all are
 * done, or onFailure(file, status, error) for the first file that failed. Override those used.
 */
public abstract class UploadCallback<T> {
    public void onSuccess(T result) {
    }

    public void onSuccess(List<T> results) {
    }

    public void onFailure(Status status, Throwable throwable) {
    }

    public void onFailure(File file, Status status, Throwable throwable) {
    }

    public void onProgress(long uploaded, long total, boolean isComplete) {
    }
}
