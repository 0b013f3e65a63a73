/*
 * Uploads local image, audio and video files through the WDUpload client and reports results
 * through RequestCallback2 callbacks keyed by the local path. Each public method first rejects an
 * empty path or a missing file by calling onFail synchronously. It then builds a request with
 * getUploadRequest, using a scope chosen from the app's package name, attaches callbacks and
 * starts it with uploadAsync. On an upload error, onFail runs first and the request is then
 * cancelled.
 */
package com.fenvolin.lib.im.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.IMException;
import com.fenvolin.lib.im.request.RequestCallback2;
import com.jalnelix.android.lib.protocol.upload.FileTransformer;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadProgressListener;
import com.jalnelix.android.lib.protocol.upload.WDUploadRequest;

import java.io.File;

/**
 * 上传--音频、图片、视频工具类
 */
public class UploadHelper {

    /**
     * Passed as both size arguments of the image compression transformer.
     */
    private static int MAX_IMAGE_WIDTH = 1080;

    private UploadHelper(){

    }

    /**
     * 上传图片
     * @param context
     * @param imagePath
     */
    public static void uploadImage(Context context, final String imagePath, final RequestCallback2.TripleResultWithUploadCallback callback){
        // The callback must be non-null; a validation failure reports through it at once on the
        // calling thread, and no request is created.
        if(TextUtils.isEmpty(imagePath)) {
            ImLog.debug("imagePath is null");
            callback.onFail(imagePath, new IMException("imagePath is null"));
            return;
        }
        File file = new File(imagePath);
        if(!file.exists()) {
            ImLog.debug("imagePath file is not exist");
            callback.onFail(imagePath, new IMException("imagePath file is not exist"));
            return;
        }
        // Images and audio share the normal scope; only video picks its scope from a type
        // argument.
        final WDUploadRequest request = getUploadRequest(context, file, UploadFileType.IMAGE,
                getNormalUploadScope(context));
        request.progress(new WDUploadProgressListener() {
            @Override
            public void onProgress(long current, long total, float bps) {
                callback.onUploadProgress(current, total);
            }
        });
        request.callback(new WDUploadCallback() {
            @Override
            public void onSuccess(File file, UploadResult uploadResult) {
                // The upload result URL fills both of the callback's last two positions.
                callback.onSuccess(imagePath, uploadResult.getUrl(), uploadResult.getUrl());
            }

            @Override
            public void onError(File file, UploadException e) {
                // The failure key is the image path, as for audio and video.
                callback.onFail(imagePath, e);
                // The failure is reported first, and then the same WDUpload singleton that started
                // the request cancels it.
                WDUpload.getInstance().cancel(request);
            }

            @Override
            public void onFinish(File file) {
            }
        });
        request.transformer(new FileTransformer.CompressImageFileTransformer(
                MAX_IMAGE_WIDTH, MAX_IMAGE_WIDTH, 100));
        // Progress listener, callback and compression transformer are all attached before
        // uploadAsync, so the request is fully configured when the client starts it; audio and
        // video get no transformer or progress listener.
        WDUpload.getInstance().uploadAsync(request);
    }

    /**
     * 上传音频
     * @param context
     * @param audioFilePath
     * @param callback
     */
    public static void uploadAudio(Context context, final String audioFilePath, final RequestCallback2.PairResultCallback callback){
        if(TextUtils.isEmpty(audioFilePath)) {
            ImLog.debug("audioFilePath is null");
            callback.onFail(audioFilePath, new IMException("audioFilePath is null"));
            return;
        }
        File file = new File(audioFilePath);
        if(!file.exists()) {
            ImLog.debug("audioFilePath file is not exist");
            callback.onFail(audioFilePath, new IMException("audioFilePath file is not exist"));
            return;
        }
        final WDUploadRequest request = getUploadRequest(context, file,
                UploadFileType.AUDIO, getNormalUploadScope(context));

        request.callback(new WDUploadCallback() {
            @Override
            public void onSuccess(File file, UploadResult uploadResult) {
                callback.onSuccess(audioFilePath, uploadResult.getUrl());
            }

            @Override
            public void onError(File file, UploadException e) {
                callback.onFail(audioFilePath, e);
                WDUpload.getInstance().cancel(request);
            }

            @Override
            public void onFinish(File file) {
            }
        });

        WDUpload.getInstance().uploadAsync(request);
    }

    /**
     * 上传视频
     * @param context
     * @param videoFilePath
     * @param videoType 0 与其他值使用不同的上传 scope
     * @param callback
     */
    public static void uploadVideo(Context context, final String videoFilePath, final int videoType,
                                   final RequestCallback2.TripleResultCallback callback){
        if(TextUtils.isEmpty(videoFilePath)) {
            ImLog.debug("videoFilePath is null");
            callback.onFail(videoFilePath, new IMException("videoFilePath is null"));
            return;
        }
        File file = new File(videoFilePath);
        if(!file.exists()) {
            ImLog.debug("videoFilePath file is not exist");
            callback.onFail(videoFilePath, new IMException("videoFilePath file is not exist"));
            return;
        }

        // videoType 0 maps to the v1 scope and any other value to the video scope, as decided in
        // getVideoUploadScope.
        final WDUploadRequest request = getUploadRequest(context, file, UploadFileType.VIDEO, getVideoUploadScope(context, videoType));
        request.callback(new WDUploadCallback() {
            @Override
            public void onSuccess(File file, UploadResult uploadResult) {
                // Video success carries the returned video id and thumbnail rather than a URL.
                callback.onSuccess(videoFilePath, uploadResult.getVideoId(), uploadResult.getVideoThumbnail());
            }

            @Override
            public void onError(File file, UploadException e) {
                callback.onFail(videoFilePath, e);
                WDUpload.getInstance().cancel(request);
            }

            @Override
            public void onFinish(File file) {
            }
        });
        WDUpload.getInstance().uploadAsync(request);
    }

    private static WDUploadRequest getUploadRequest(Context context, File file, UploadFileType uploadFileType, String uploadScope){
        WDUploadRequest request = WDUpload.getInstance().createRequest();
        // Every upload type shares these settings, including the policy read from
        // IMClientConfManager each time a request is built.
        request.scope(uploadScope)
                .context(context)
                .file(file)
                .fileType(uploadFileType)
                .policy(IMClientConfManager.getFileUploadPolicy())
                .forceUnAdjust(false)
                .forcePrivate(false)
                .callbackOnUI(false)
                .callbackBatchWhenSync(false);
        return request;
    }

    /**
     * The com.fenvolin.weishop package gets the seller scope; every other package gets the buyer
     * scope.
     */
    private static String getNormalUploadScope(Context context){
        // Only an exact package match gets the seller scope; com.fenvolin.weishop.debug, for
        // example, gets wdbuyerim.
        if ("com.fenvolin.weishop".equals(context.getPackageName())) {
            return "wdsellerim";
        } else {
            return "wdbuyerim";
        }
    }

    private static String getVideoUploadScope(Context context, int videoType){
        String scope ;
        // Two choices give four scopes: package com.fenvolin.weishop with videoType 0 yields
        // wdsimv1, and with 2 yields wdsimvideo; any other package yields wdbimv1 or wdbimvideo.
        if(videoType == 0){
            if ("com.fenvolin.weishop".equals(context.getPackageName())) {
                scope = "wdsimv1";
            } else {
                scope = "wdbimv1";
            }
        }else{
            if ("com.fenvolin.weishop".equals(context.getPackageName())) {
                scope = "wdsimvideo";
            } else {
                scope = "wdbimvideo";
            }
        }
        return scope;
    }
}
