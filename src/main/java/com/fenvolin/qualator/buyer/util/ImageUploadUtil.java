/*
 * Uploads files as a whole through UploadDataHelper. Audio is sent unchanged with the caller's
 * listener. Images are first decoded, rotated and re-encoded to a 640-pixel-wide JPEG-style byte
 * array, and their upload events are forwarded to an ImageUploadCallback. An empty path is only
 * logged, so no listener or callback is invoked for it.
 */
package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.upload.BaseUploadListener;
import com.fenvolin.net.upload.UploadDataHelper;
import com.fenvolin.net.upload.UploadListener;

import java.io.File;

public class ImageUploadUtil {
    private static Logger logger = LogUtil.getLogger();

    public static void uploadAudio(Context context, final String audioFilePath, UploadListener iUploadListener) {
        if (TextUtils.isEmpty(audioFilePath)) {
            logger.d("audioFilePath is null");
        } else {
            // A null converter means the file's bytes are uploaded as stored.
            UploadDataHelper.upload(context, audioFilePath, null, iUploadListener, UploadDataHelper.UploadPolicy.WHOLE);
        }
    }

    public static void uploadImage(Context context, final String imagePath, final ImageUploadCallback imageUploadCallback) {
        if (TextUtils.isEmpty(imagePath)) {
            logger.d("imagePath is null");
        } else {
            UploadDataHelper.upload(context, imagePath, new UploadDataHelper.FileDataConverter() {
                @Override
                public byte[] convertFileData(File file) {
                    // Decodes a subsampled bitmap sized around 640 pixels, which keeps memory low
                    // before the exact scaling step.
                    Bitmap decoded = com.fenvolin.lib.utils.ImageUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(), 640);
                    if (decoded == null) {
                        // If the file cannot be decoded, no bytes are produced for the upload.
                        return null;
                    }

                    // Scales to 640 pixels wide and applies the rotation read from the file's
                    // orientation data, so the uploaded image stands upright.
                    Bitmap scaledBitmap = com.fenvolin.lib.utils.ImageUtils.scaleBitmapByWidth(decoded, 640, com.fenvolin.lib.utils.ImageUtils.getImgRotatedDegree(file.getAbsolutePath()), false);
                    // Compresses at quality 75 to shrink the upload.
                    byte[] bmpByte = com.fenvolin.lib.utils.ImageUtils.bitmapToByte(scaledBitmap, 75);
                    // The scaled bitmap is recycled only after its bytes have been extracted.
                    scaledBitmap.recycle();
                    return bmpByte;
                }
            }, new BaseUploadListener() {
                @Override
                public void onUploadSuccess(String filePath, String uploadPath, String accessPath) {
                    // Every forwarding method checks for null, so callers may pass no callback and
                    // still upload.
                    if (imageUploadCallback != null) {
                        imageUploadCallback.onSuccess(uploadPath, accessPath);
                    }
                }

                @Override
                public void onUploadFail(String filePath, Throwable e) {
                    if (imageUploadCallback != null) {
                        imageUploadCallback.onFail(filePath, e);
                    }
                }

                @Override
                public void onUploadProgress(long sended, long totalSize) {
                    if (imageUploadCallback != null) {
                        imageUploadCallback.onUploadProgress(sended, totalSize);
                    }
                }
            }, UploadDataHelper.UploadPolicy.WHOLE);
        }
    }

    /**
     * Success reports the server-side upload path and the access path; failure reports the local
     * file path.
     */
    public interface ImageUploadCallback {
        void onSuccess(String uploadPath, String accessPath);

        void onFail(String filePath, Throwable e);

        void onUploadProgress(long sended, long totalSize);
    }
}
