/*
 * Uploads one video asynchronously through WDUpload with caller-supplied extra parameters and
 * returns a Cancelable bound to that request. Progress is passed through as the raw float. On
 * success the listener gets a JSONObject with "vid", "thumbnail", "scope" and "gifUrl" taken from
 * the UploadResult. Errors are logged and then forwarded with code, message and trace id. onStart
 * fires before the request is queued.
 */
package melrelor.upload2;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.media.util.MediaEventLogger;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadProgressListener;
import com.jalnelix.android.lib.protocol.upload.WDUploadRequest;

import java.io.File;
import java.util.Map;

public class VideoUploader {
    public static Cancelable uploadVideo(Context context, File videoFile, final String bizScope, final Map extraParams, final ResultListener listener) {
        // The request gets its errorDowngrade setting from RequestFactory. No policy, tag or
        // callbackOnUI is set here.
        final WDUploadRequest request = RequestFactory.newRequest();
        request.context(context)
                .scope(bizScope)
                .file(videoFile)
                .fileType(UploadFileType.VIDEO)
                .extraParams(extraParams)
                .progress(new WDUploadProgressListener() {
                    @Override
                    public void onProgress(long total, long uploaded, float percent) {
                        if (listener != null) {
                            listener.onProgress(percent);
                        }
                    }
                })
                .callback(new WDUploadCallback() {
                    @Override
                    public void onSuccess(final File file, final UploadResult result) {
                        if (listener != null) {
                            JSONObject jsonObject = new JSONObject();
                            // A null result still reaches onSuccess, as an empty JSONObject.
                            if (result != null) {
                                try {
                                    jsonObject.put("vid", result.getVideoId());
                                    jsonObject.put("thumbnail", result.getVideoThumbnail());
                                    jsonObject.put("scope", bizScope);
                                    jsonObject.put("gifUrl", result.getVideoGifUrl());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            listener.onSuccess(jsonObject);
                        }
                    }

                    @Override
                    public void onError(File file, UploadException e) {
                        // Logged whether or not a listener is present.
                        MediaEventLogger.logError(e,"VideoUpload");
                        if (listener != null) {
                            listener.onError(e.getCode(),  e.getMessage(),e.getTraceId());
                        }
                    }

                    @Override
                    public void onFinish(final File file) {
                    }
                });
        // Called before uploadAsync, so it always comes before any progress or result callback.
        if (listener != null) {
            listener.onStart();
        }
        WDUpload.getInstance().uploadAsync(request);
        // Cancel passes back the same request instance that was queued.
        return new Cancelable() {
            @Override
            public void cancel() {
                WDUpload.getInstance().cancel(request);
            }
        };
    }
}
