package framework.upload;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.protocol.upload.UploadException;

/**
 * Hears one media upload. Every event is told in two forms, and a listener overrides the form it
 * uses: onSuccess(url, innerUrl) / onFailure(exception), or onSuccess(result) / onError(code, ...)
 * followed by onFinish(). onProgress gets the fraction sent, 0 to 1.
 */
public interface UploadCallback {
    default void onProgress(float progress) {
    }

    /**
     * @param url      the public URL of the uploaded file
     * @param innerUrl the URL of the file as stored, before any processing
     */
    default void onSuccess(String url, String innerUrl) {
    }

    default void onFailure(UploadException e) {
    }

    /**
     * The result as JSON: "url" for any file; for a video also "vid", "gifUrl", "thumbnail" and
     * "scope".
     */
    default void onSuccess(JSONObject result) {
    }

    default void onError(int code, String error, String exceptionMsg) {
    }

    default void onFinish() {
    }
}
