/*
 * Answers two script bridge calls about zipped spine resources: one checks at once whether a
 * cached file exists, the other starts an asynchronous download through the resource manager
 * singleton and replies later from its callback. handle picks the branch by method name and
 * answers any other name with an error. The download callbacks first check the host activity and
 * drop the reply when it is finishing or destroyed. Replies sent after that go through wrappers
 * that log a send failure instead of rethrowing it, and progress is pushed to script as events
 * under a fixed identifier.
 */
package com.cocos.lib.jalnelix.jsb;

import android.app.Activity;
import android.util.Log;

import com.cocos.lib.JsbBridgeWrapper;
import com.jalnelix.android.spine.DownloadCallback;
import com.jalnelix.android.spine.SpineResourceManager;

import java.io.File;

import org.json.JSONObject;

/**
 * Handles the {@code getLocalPath} and {@code checkExists} JSB methods by delegating to
 * {@link SpineResourceManager}.
 *
 * <p>On success {@code getLocalPath} replies with the absolute {@code path} of the
 * downloaded resource and emits {@code spine:download:progress} events while downloading.
 */
public class SpineDownloadHandler implements JsbModuleHandler {

    private static final String TAG = "SpineDownloadHandler";

    /**
     * Used only to test liveness before replying from download callbacks; a null activity counts
     * as not alive, so every asynchronous reply and progress event is then skipped.
     */
    private final Activity activity;

    /**
     * @param activity host activity used to guard reply sending after the
     *                 asynchronous spine download completes.
     */
    public SpineDownloadHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(String method, String requestId, JSONObject params) {
        // Method names are matched exactly, so a name like "getlocalpath" falls to the default
        // branch and gets E_METHOD_NOT_FOUND.
        switch (method) {
            case "getLocalPath":
                handleGetLocalPath(requestId, params);
                break;
            case "checkExists":
                handleCheckExists(requestId, params);
                break;
            default:
                JsbDispatcher.sendError(requestId,
                        "E_METHOD_NOT_FOUND", "SpineDownLoad has no method: " + method);
        }
    }

    private void handleGetLocalPath(String requestId, JSONObject params) {
        // A missing key and an empty string both yield "", so both get E_INVALID_PARAMS and no
        // download starts.
        String zipUrl = params.optString("zipUrl", "");
        if (zipUrl.isEmpty()) {
            JsbDispatcher.sendError(requestId,
                    "E_INVALID_PARAMS", "zipUrl is required");
            return;
        }

        // The reply for requestId is sent later from one of these callbacks, not before this
        // method returns; the second argument is passed as an empty string.
        SpineResourceManager.getInstance().downloadResource(zipUrl, "", new DownloadCallback() {
            @Override
            public void onSuccess(File file, String spinePath) {
                if (!isActivityAlive()) {
                    Log.w(TAG, "Activity destroyed, skip sendSuccess");
                    return;
                }
                try {
                    // A null file, or one no longer on disk, is reported as an error rather than
                    // as a success with exists false.
                    boolean exists = file != null && file.exists();
                    String path = exists ? file.getAbsolutePath() : null;
                    JSONObject data = new JSONObject();
                    if (exists && path != null) {
                        data.put("exists", exists);
                        data.put("path", path);
                        safeSendSuccess(requestId, data);
                    } else {
                        safeSendError(requestId,
                                "E_HANDLER_THROW",
                                "Failed to build result: path is NULL");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "handleGetLocalPath onSuccess ", e);
                    safeSendError(requestId,
                            "E_HANDLER_THROW",
                            "Failed to build result: " + e.getMessage());
                }
            }

            @Override
            public void onDisabled() {
                if (!isActivityAlive()) {
                    Log.w(TAG, "Activity destroyed, skip sendError");
                    return;
                }
                Log.e(TAG, "handleGetLocalPath onDisabled");
                safeSendError(requestId,
                        "E_HANDLER_THROW",
                        "Failed to build result: [onDisabled]");
            }

            @Override
            public void onFailure(int code, String error) {
                if (!isActivityAlive()) {
                    Log.w(TAG, "Activity destroyed, skip sendError");
                    return;
                }
                Log.e(TAG, "handleGetLocalPath onFailure exception : " + error + " " + code);
                // Every failure path uses E_HANDLER_THROW, so script tells the cases apart only by
                // the message text.
                safeSendError(requestId,
                        "E_HANDLER_THROW",
                        "Failed to build result: [onFailure] code: " + code
                                + " message: " + error);
            }

            @Override
            public void onProgress(long completedSize, long totalSize, float percent) {
                // Progress is dropped silently, with no log line, once the activity is gone.
                if (!isActivityAlive()) {
                    return;
                }
                DownloadCallback.super.onProgress(completedSize, totalSize, percent);
                try {
                    JSONObject event = new JSONObject();
                    event.put("identifier", "spine:download:progress");
                    JSONObject dataJson = new JSONObject();
                    // The fraction is widened to double before going into JSON; the event goes out
                    // on the "vd.jsb.event" channel with the identifier inside its payload.
                    dataJson.put("fraction", (double) percent);
                    dataJson.put("completed", completedSize);
                    dataJson.put("total", totalSize);
                    event.put("data", dataJson);
                    JsbBridgeWrapper.getInstance().dispatchEventToScript("vd.jsb.event", event.toString());
                } catch (Exception e) {
                    // A failed progress event is only logged; the download and its final reply
                    // carry on.
                    Log.w(TAG, "onProgress send event failed", e);
                }
            }
        });
    }

    private void handleCheckExists(String requestId, JSONObject params) {
        String zipUrl = params.optString("zipUrl", "");
        if (zipUrl.isEmpty()) {
            JsbDispatcher.sendError(requestId,
                    "E_INVALID_PARAMS", "zipUrl is required");
            return;
        }
        try {
            // Only the cache is looked up and nothing is downloaded; the reply is a success with
            // exists true or false, and only a thrown exception gives an error.
            File cached = SpineResourceManager.getInstance().getResourceFile(zipUrl);
            boolean exists = cached != null && cached.exists();
            JSONObject data = new JSONObject();
            data.put("exists", exists);
            // Unlike the callbacks, this sends directly, so a throw while sending is caught below
            // and answered with a second, error reply.
            JsbDispatcher.sendSuccess(requestId, data);
        } catch (Exception e) {
            Log.e(TAG, "handleCheckExists exception", e);
            JsbDispatcher.sendError(requestId,
                    "E_HANDLER_THROW", "Check exists failed: " + e.getMessage());
        }
    }
    /**
     * 检查 Activity 是否仍然有效（未finish/未销毁）。
     */
    private boolean isActivityAlive() {
        return activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed();
    }

    /**
     * 安全地发送 success 回复，捕获发送时抛出的异常。
     */
    private void safeSendSuccess(String requestId, JSONObject data) {
        // Keeps a send failure from propagating out of the download callback that called it.
        try {
            JsbDispatcher.sendSuccess(requestId, data);
        } catch (Exception e) {
            Log.e(TAG, "safeSendSuccess failed", e);
        }
    }

    /**
     * 安全地发送 error 回复，捕获发送时抛出的异常。
     */
    private void safeSendError(String requestId, String code, String message) {
        try {
            JsbDispatcher.sendError(requestId, code, message);
        } catch (Exception e) {
            Log.e(TAG, "safeSendError failed", e);
        }
    }
}
