package com.qualator.upload;

import android.content.Context;

import com.qualator.upload.model.UploadResult;

import java.io.File;

/**
 * Uploads one picture through UploadManager.
 */
public final class ImageUploader {
    private final Context context;

    private ImageUploader(Context context) {
        this.context = context;
    }

    public static ImageUploader getInstance(Context context) {
        return new ImageUploader(context);
    }

    public void upload(File file, UploadCallback<UploadResult> callback) {
        UploadManager.getInstance(context).upload(file, callback);
    }
}
