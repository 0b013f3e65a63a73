package framework.upload;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadProgressListener;
import com.jalnelix.android.lib.protocol.upload.WDUploadRequest;

import java.io.File;
import java.util.Map;

/**
 * One media file going up through WDUpload, its events passed to an UploadCallback on the main
 * thread (or on the calling thread for a synchronous upload).
 */
public class UploadRequest implements UploadHandle {
    private final WDUploadRequest request;
    private final UploadCallback callback;
    private final String scope;
    private volatile boolean cancelled;

    UploadRequest(Context context, File file, String scope, UploadFileType fileType,
                  Map<String, String> params, UploadCallback callback, boolean dispatchOnUi) {
        this.callback = callback;
        this.scope = scope;
        Forwarder forwarder = new Forwarder();
        request = WDUpload.getInstance().createRequest()
                .context(context)
                .scope(scope)
                .file(file)
                .fileType(fileType)
                .callbackOnUI(dispatchOnUi)
                .callback(forwarder)
                .progress(forwarder);
        if (params != null && !params.isEmpty()) {
            request.extraParams(params);
        }
    }

    UploadRequest start() {
        WDUpload.getInstance().uploadAsync(request);
        return this;
    }

    /**
     * Uploads on this thread. Returns the result, or null after the callback heard the failure.
     */
    UploadResult runSync() {
        try {
            UploadResult result = WDUpload.getInstance().uploadSync(request);
            deliverSuccess(result);
            return result;
        } catch (UploadException e) {
            deliverError(e);
            return null;
        } catch (RuntimeException e) {
            deliverError(new UploadException(-1, String.valueOf(e.getMessage())));
            return null;
        } finally {
            deliverFinish();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        WDUpload.getInstance().cancel(request);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private void deliverSuccess(UploadResult result) {
        if (cancelled || callback == null || result == null) {
            return;
        }
        callback.onSuccess(result.getUrl(), result.getInnerUrl());
        callback.onSuccess(toJson(result));
    }

    private void deliverError(UploadException e) {
        if (cancelled || callback == null) {
            return;
        }
        callback.onFailure(e);
        callback.onError(e.getCode(), e.getMessage(), e.toString());
    }

    private void deliverFinish() {
        if (cancelled || callback == null) {
            return;
        }
        callback.onFinish();
    }

    private JSONObject toJson(UploadResult result) {
        JSONObject json = new JSONObject();
        json.put("url", result.getUrl());
        json.put("innerUrl", result.getInnerUrl());
        json.put("key", result.getKey());
        if (result.getVideoId() != null) {
            json.put("vid", result.getVideoId());
            json.put("gifUrl", result.getVideoGifUrl());
            json.put("thumbnail", result.getVideoThumbnail());
            json.put("videoUrl", result.getVideoUrl());
        }
        json.put("scope", scope);
        return json;
    }

    private final class Forwarder implements WDUploadCallback, WDUploadProgressListener {
        @Override
        public void onSuccess(File file, UploadResult result) {
            deliverSuccess(result);
        }

        @Override
        public void onError(File file, UploadException e) {
            deliverError(e);
        }

        @Override
        public void onFinish(File file) {
            deliverFinish();
        }

        @Override
        public void onProgress(long bytesSent, long bytesTotal, float progress) {
            if (!cancelled && callback != null) {
                callback.onProgress(progress);
            }
        }
    }
}
