/*
 * Uploads a local image file asynchronously and reports progress, success or failure through an
 * UploadCallback2. upload first checks that the path is non-empty and that the file exists, and
 * fails the callback on the calling thread otherwise. It then builds a request through
 * createRequest2 with the fixed scope from getUploadScope. It attaches listeners that forward
 * events to the caller's callback and adds a compression transformer. Finally it hands the request
 * to the shared WDUpload instance and returns without waiting.
 */
package com.jalnelix.android.wdb.talk.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.lib.protocol.upload.FileTransformer;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadPolicy;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadProgressListener;
import com.jalnelix.android.lib.protocol.upload.WDUploadRequest;

import java.io.File;

public class ImageUploader {
    private static Logger logger = UserSession.instance.getLogger();

    /**
     * Passed as both the width and the height limit of the compression transformer.
     */
    private static int maxImageSize = 1080;
    
    private ImageUploader() {
    }

    public static void upload(Context context, final String imagePath, final UploadCallback2 callback) {
        if (TextUtils.isEmpty(imagePath)) {
            logger.d("imagePath is null");
            // Reported before any request exists, with the original path, which may be null.
            callback.onFail(imagePath, new Exception("imagePath is null"));
            return;
        }

        final File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            logger.d("imagePath file is not exist");
            callback.onFail(imagePath, new Exception("imagePath file is not exist"));
            return;
        }

        WDUploadRequest request = createRequest2(context, imageFile, UploadFileType.IMAGE, getUploadScope());
        request.progress(new WDUploadProgressListener() {
            @Override
            public void onProgress(long transferredBytes, long totalBytes, float percent) {
                // Only byte counts are forwarded; percent is dropped.
                callback.onUploadProgress(transferredBytes, totalBytes);
            }
        });

        request.callback(new WDUploadCallback() {
            @Override
            public void onSuccess(File file, UploadResult uploadResult) {
                // The same URL is given as both url and scaledUrl; no separate scaled address is
                // produced here.
                callback.onSuccess(imagePath, uploadResult.getUrl(), uploadResult.getUrl());
            }

            @Override
            public void onError(File file, UploadException e) {
                // The first argument here is the local path.
                callback.onFail(imagePath, e);
            }

            // Left empty, so callers hear only from onSuccess and onError.
            @Override
            public void onFinish(File file) {
            }
        });
        //限制图片宽高
        request.transformer(new FileTransformer.CompressImageFileTransformer(maxImageSize, maxImageSize, 100));
        // Returns at once; results reach the caller later through the listeners set above.
        WDUpload.getInstance().uploadAsync(request);
    }

    private static WDUploadRequest createRequest2(Context context, File file, UploadFileType uploadFileType, String uploadScope) {
        WDUploadRequest request = WDUpload.getInstance().createRequest();
        // Only scope, context, file and type vary per call; policy and the flags are fixed, so
        // every upload through this class shares them.
        request.scope(uploadScope)
                .context(context)
                .file(file)
                .fileType(uploadFileType)
                .policy(UploadPolicy.AUTO)
                .forceUnAdjust(false)
                .forcePrivate(false)
                .callbackOnUI(false)
                .callbackBatchWhenSync(false);

        return request;
    }

    private static String getUploadScope() {
       // Constant scope for every upload made by this class.
       return "space";
    }

    /**
     * localPath echoes the path given to upload, so a caller can match results to the request that
     * produced them.
     */
    public interface UploadCallback2 {
        void onSuccess(String localPath, String url, String scaledUrl);

        void onUploadProgress(long transferredBytes, long totalBytes);

        void onFail(String localPath, Throwable throwable);
    }
}
