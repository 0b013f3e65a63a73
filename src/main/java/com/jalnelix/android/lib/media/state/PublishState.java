/*
 * Uploads the finished assets and relays the result. It picks an automatic or split publisher from
 * the config's select mode, hands its upload-item map to the publish library's singleton, and
 * passes itself as the publisher's listener. Listener callbacks are moved onto the main thread
 * when needed; they then update the status, log an end event with the elapsed time and forward to
 * the optional UploadCallback. reset cancels the publisher, clears shared state and drops pending
 * main-thread posts.
 */
package com.jalnelix.android.lib.media.state;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.callback.UploadCallback;
import com.jalnelix.android.lib.media.create.ui.MediaPublishProcessHelper;
import com.jalnelix.android.lib.media.state.params.SaveStateParams;
import com.jalnelix.android.lib.media.state.params.StateParams;
import com.jalnelix.android.lib.media.upload.bean.UploadItem;
import com.jalnelix.android.lib.media.upload.bean.UploadedAsset;
import com.jalnelix.android.lib.media.util.MediaEventLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import melrelor.publish.AssetPublisher;
import melrelor.publish.AutoPublisher;
import melrelor.publish.PublishListener;
import melrelor.publish.SplitPublisher;

public class PublishState extends AbstractCreativeState implements PublishListener<UploadedAsset> {

    private static final String TAG = "PublishState";
    private UploadCallback uploadCallback;
    private AssetPublisher uploader;
    /**
     * Created once and reused across uploads, handed to the library singleton on each start, and
     * cleared by reset.
     */
    private Map<String, UploadItem> uploadItems;
    /**
     * Upload status code: "2" initially and after reset, "0" after success, "1" after failure.
     */
    private String uploadStatus = "2";
    /**
     * Set when an upload starts; end events report the milliseconds since then.
     */
    private long startTime;

    /**
     * Bound to the main looper so listener callbacks from worker threads are delivered on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void handleAssets(List assets, StateParams params, Map map) {
        SaveStateParams paramsState = (SaveStateParams) params;
        startUpload(assets, paramsState, map);
    }

    public void startUpload(List<AssetInterface> assets, final SaveStateParams params, Map map) {
        if (null == assets || assets.isEmpty()) {
            // A null or empty list fails at once with code 1, before any publisher is created.
            notifyUploadFail(1, "上传失败~", "assets == null || assets.isEmpty()");
            return;
        }

        if (uploadItems == null) {
            uploadItems = new HashMap<>();
        }
        startTime = System.currentTimeMillis();
        MediaEventLogger.track("saveVideo", String.valueOf(params.getCreativeConfig().isSaveVideoToLocal()));
        MediaEventLogger.track("generateUploadStart");

        if (params.getCreativeConfig().getSelectMode() == 1) {
            uploader = new AutoPublisher();
        } else if (params.getCreativeConfig().getSelectMode() == 2) {
            uploader = new SplitPublisher();
        }

        melrelor.publish.PublishState.getInstance().setUploads(uploadItems);
        uploader.publish(params.getContext(), this, params.getCreativeConfig(), assets);
    }

    @Override
    public int stateInt() {
        return 5;
    }

    @Override
    String currentStatus() {
        return TAG;
    }

    public void setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }


    private void notifyUploadSuccess(UploadedAsset data) {
        uploadStatus = "0";
        Map<String, Object> extendParams = new HashMap<>();
        extendParams.put("resultCode", "0");
        extendParams.put("duration", (System.currentTimeMillis() - startTime));
        try {
            JSONArray result = new JSONArray();
            // A non-empty vid yields one entry of type "0". Otherwise each picture URL yields an
            // entry typed "2" when it ends in .gif in any case, else "1"; for example, "a.GIF"
            // gives "2" and "b.jpg" gives "1".
            if (!TextUtils.isEmpty(data.vid)) {
                // 视频
                JSONObject json = new JSONObject();
                json.put("vid", data.vid);
                json.put("type", "0");
                result.put(json);
            } else if (data.picUrls != null) {
                // 图片
                for (String each : data.picUrls) {
                    JSONObject json = new JSONObject();
                    json.put("imageUrl", each);
                    json.put("type", each.toLowerCase().endsWith(".gif") ? "2" : "1");
                    result.put(json);
                }
            }
            extendParams.put("resultList", result);
        } catch (Exception e) {
        }
        MediaEventLogger.track("generateUploadEnd", extendParams);
        Log.i(TAG, " upload success track event: " + extendParams.toString());
        // The callback runs after tracking and is skipped when none is set.
        if (uploadCallback != null) {
            uploadCallback.onUploadSuccess(data);
        }
    }

    private void notifyUploadProgress(int progress) {
        if (uploadCallback != null) {
            uploadCallback.onUploadProgress(progress);
        }
    }

    private void notifyUploadFail(int errorCode, String msg, String e) {
        uploadStatus = "1";
        Map<String, Object> extendParams = new HashMap<>();
        extendParams.put("resultCode", "1");
        extendParams.put("duration", (System.currentTimeMillis() - startTime));
        extendParams.put("failCode", errorCode);
        // The message and exception text are joined into one description for the event; only the
        // code and message reach the callback.
        extendParams.put("description", msg + " exception: " + e);
        MediaEventLogger.track("generateUploadEnd", extendParams);

        if (uploadCallback != null) {
            uploadCallback.onFail(errorCode, msg);
        }
    }

    public boolean isUploading() {
        return uploadStatus != "0" && (uploader == null || !uploader.isUploading());
    }

    @Override
    public void reset() {
        super.reset();
        // Clears the callback before the publisher is cancelled, so a report made during or after
        // the cancel is not forwarded.
        uploadCallback = null;
        uploadStatus = "2";
        MediaPublishProcessHelper.hide();
        if (null != uploader) {
            uploader.cancel();
        }
        if (null != uploadItems) {
            uploadItems.clear();
        }
        melrelor.publish.PublishState.getInstance().reset();
        // Removing all pending posts stops queued success, failure or progress notifications from
        // running after reset.
        this.mainHandler.removeCallbacksAndMessages(null);
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    @Override
    public void onProgress(final int progress) {
        // Calls directly when already on the main thread and posts otherwise, so UploadCallback
        // always runs on the main thread; onSuccess and onError use the same pattern.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            notifyUploadProgress(progress);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyUploadProgress(progress);
                }
            });
        }
    }

    public void onSuccess(final UploadedAsset asset) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            notifyUploadSuccess(asset);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyUploadSuccess(asset);
                }
            });
        }
    }

    @Override
    public void onError(final int code, final String errorMsg, final String e) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            notifyUploadFail(code, errorMsg, e);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyUploadFail(code, errorMsg, e);
                }
            });
        }
    }
}
