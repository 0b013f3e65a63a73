/*
 * Uploads a local image file synchronously and returns the URL the upload service gives back for
 * it, turning an empty result into an exception.
 */
package com.jalnelix.android.lib.media.imagesegment;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadPolicy;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadRequest;

import java.io.File;

class ImageUploader {
    /**
     * 上传文件
     *
     * @param file  文件
     * @param scope scope
     * @return url
     */
    public static String upload(File file, String scope) throws Exception {
        Context context = SdkContext.getContext();
        WDUploadRequest uploadRequest = WDUpload.getInstance().createRequest();
        uploadRequest
                .context(context)
                .scope(scope)
                .forceUnAdjust(true)
                .file(file)
                .policy(UploadPolicy.DIRECT)
                .fileType(UploadFileType.IMAGE);
        // Blocks the calling thread until the upload returns a result or null.
        UploadResult result = WDUpload.getInstance().uploadSync(uploadRequest);
        // A null result and a result with a null or empty URL both count as failure, so the method
        // only ever returns a non-empty URL.
        if (result == null || TextUtils.isEmpty(result.getUrl())) {
            throw new RuntimeException("upload image response is empty");
        } else {
            return result.getUrl();
        }
    }
}
