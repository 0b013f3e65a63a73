/*
 * Exposes Spine resource loading to Dart over the "wdb_spine/resource" method channel.
 * onAttachedToEngine creates the channel and routes calls to onMethodCall, which sends
 * loadResource and cancelResource to their handlers and answers any other method as not
 * implemented. loadResource replies at once, then starts SpineResourceManager.checkAndDownload.
 * Its callbacks are posted to the main looper and sent back to Dart as onProgress, onSuccess,
 * onFailure or onDisabled calls carrying the taskId and URL. Detaching nulls the channel, and
 * every dispatch checks it, so callbacks that arrive after detach are dropped.
 */
package com.jalnelix.flutter.wdb_spine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalnelix.android.spine.DownloadCallback;
import com.jalnelix.android.spine.SpineResourceManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Spine 资源加载 Flutter 插件，通过 MethodChannel 与 Dart 层交互。
 * <p>
 * 方法名：loadResource,cancelResource
 * <p>
 * 方法入参：
 *     resourceZipUrl：spine资源地址。
 *     taskId: spine资源任务id，用于匹配任务id
 *     sha256: 资源的 SHA256 值
 * <p>
 * 方法回调：均包含一个必包含的taskId的Map
 *     loadResource：
 *     onProgress：回调资源下载进度
 *     onSuccess：下载成功，回调资源包的目录
 *     onFailure：下载失败，返回失败原因
 *     onDisabled：禁用
 *     <p>
 *     cancelResource：资源下载取消
 */
public class SpineResourcePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private static final String TAG = "WdbSpineResourcePlugin";
    private static final String CHANNEL_NAME = "wdb_spine/resource";

    private MethodChannel channel;
    /**
     * Download callbacks are posted here because channel calls into Dart must run on the platform
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        Log.d(TAG, "onAttachedToEngine called");
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        Log.d(TAG, "onDetachedFromEngine called");
        // Clearing both the handler and the field turns later dispatch calls into no-ops.
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "loadResource":
                startResource(methodCall, result);
                break;
            case "cancelResource":
                cancelResource(methodCall, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * All three arguments are required. The Dart call is answered before the download starts, so
     * its outcome arrives only through later channel calls, which Dart matches by taskId.
     */
    private void startResource(MethodCall call, MethodChannel.Result result) {
    	//入参
        String taskId = call.argument("taskId");
        String resourceZipUrl = call.argument("resourceZipUrl");
        String sha256 = call.argument("sha256");

        // A missing argument fails the call with INVALID_ARGUMENT, and no download starts.
        if (taskId == null || resourceZipUrl == null || sha256 == null) {
            result.error("INVALID_ARGUMENT", "taskId, resourceZipUrl and sha256 are required", null);
            return;
        }

        Log.d(TAG, "loadResource called, taskId=" + taskId + ", url=" + resourceZipUrl + ", sha256=" + sha256);

        // 尽快回复 Dart 层
        result.success(null);

        // 执行实际的下载任务
        SpineResourceManager.getInstance().checkAndDownload(resourceZipUrl, sha256, new DownloadCallback() {
            @Override
            public void onProgress(long downloadedBytes, long totalBytes, float percent) {
                Log.d(TAG, "onProgress: taskId=" + taskId + ", " + downloadedBytes + "/" + totalBytes + " (" + percent + "%)");
                // Each callback hops to the main looper before touching the channel. taskId and
                // resourceZipUrl are captured from this request, so each event names its own task.
                mainHandler.post(() -> dispatchProgress(taskId, resourceZipUrl, downloadedBytes, totalBytes, percent));
            }

            @Override
            public void onSuccess(File resourceDir, String sha256) {
                Log.d(TAG, "onSuccess: taskId=" + taskId + ", resourceDir=" + resourceDir.getAbsolutePath());
                mainHandler.post(() -> dispatchSuccess(taskId, resourceZipUrl, resourceDir));
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Log.d(TAG, "onFailure: taskId=" + taskId + ", code=" + errorCode + ", message=" + errorMessage);
                mainHandler.post(() -> dispatchFailure(taskId, resourceZipUrl, errorCode, errorMessage));
            }

            @Override
            public void onDisabled() {
                Log.d(TAG, "onDisabled: taskId=" + taskId);
                mainHandler.post(() -> dispatchDisabled(taskId, resourceZipUrl));
            }
        });
    }

    /**
     * Only taskId is required; resourceZipUrl and sha256 are read just for the log line.
     */
    private void cancelResource(MethodCall call, MethodChannel.Result result) {
        String taskId = call.argument("taskId");
        String resourceZipUrl = call.argument("resourceZipUrl");
        String sha256 = call.argument("sha256");

        if (taskId == null) {
            result.error("INVALID_ARGUMENT", "taskId is required", null);
            return;
        }

        Log.d(TAG, "cancelResource called, taskId=" + taskId + ", url=" + resourceZipUrl + ", sha256=" + sha256);

        // TODO 待实现
        result.success(null);
    }

    /**
     * Each dispatch builds a map holding taskId and resourceZipUrl plus its own event fields. It
     * sends nothing if the channel is gone.
     */
    private void dispatchProgress(String taskId, String resourceZipUrl,
                                  long downloadedBytes, long totalBytes, float percent) {
        if (channel != null) {
            Map<String, Object> args = new HashMap<>();
            args.put("taskId", taskId);
            args.put("resourceZipUrl", resourceZipUrl);
            args.put("downloadedBytes", downloadedBytes);
            args.put("totalBytes", totalBytes);
            // percent is widened from float to double before it goes into the map.
            args.put("percent", (double) percent);
            channel.invokeMethod("onProgress", args);
        }
    }

    private void dispatchSuccess(String taskId, String resourceZipUrl, File resourceDir) {
        if (channel != null) {
            Map<String, Object> args = new HashMap<>();
            args.put("taskId", taskId);
            args.put("resourceZipUrl", resourceZipUrl);
            // Dart receives the absolute path of the directory handed to onSuccess as
            // resourcePath.
            args.put("resourcePath", resourceDir.getAbsolutePath());
            channel.invokeMethod("onSuccess", args);
        }
    }

    private void dispatchFailure(String taskId, String resourceZipUrl,
                                 int errorCode, String errorMessage) {
        if (channel != null) {
            Map<String, Object> args = new HashMap<>();
            args.put("taskId", taskId);
            args.put("resourceZipUrl", resourceZipUrl);
            // The manager's error code and message pass through unchanged as code and message.
            args.put("code", errorCode);
            args.put("message", errorMessage);
            channel.invokeMethod("onFailure", args);
        }
    }

    private void dispatchDisabled(String taskId, String resourceZipUrl) {
        if (channel != null) {
            Map<String, Object> args = new HashMap<>();
            args.put("taskId", taskId);
            args.put("resourceZipUrl", resourceZipUrl);
            channel.invokeMethod("onDisabled", args);
        }
    }
}
