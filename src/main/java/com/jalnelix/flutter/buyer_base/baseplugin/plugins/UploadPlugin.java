/*
 * Uploads images, a video or an audio file named by Dart file paths through WDBUploadAgent, and
 * reports the resulting URLs on channel "wdb_native_upload_plugin". onSafeMethodCall reads a scope
 * and the path or paths from the arguments and wraps them in File objects. Each reply is sent
 * later from the agent's asynchronous callback, not when the handler returns. The context field,
 * set by the constructor or on attach, is passed to every upload. Failures are reported
 * differently: images reply with a channel error, while video and audio reply success with an
 * "errorMessage" entry.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.content.Context;

import com.fenvolin.qualator.buyer.upload.WDBUploadAgent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

public class UploadPlugin extends SafeFlutterPlugin {
    private Context context;
    private static MethodChannel channel;

    public UploadPlugin(Context context) {
        this.context = context;
    }

    public UploadPlugin() {
    }

    public static void register(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), "wdb_native_upload_plugin");
        channel.setMethodCallHandler(new UploadPlugin(registrar.context()));
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "wdb_native_upload_plugin");
        channel.setMethodCallHandler(this);
        this.context = binding.getApplicationContext();
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, final SafeMethodCallHandler.SafeResult result) throws Exception {
        switch (call.method) {
            case "uploadImage":
                // The arguments must be a HashMap holding "scope" and a non-null "filePathList";
                // each path becomes a File in the same order.
                HashMap imageArguments = (HashMap) call.arguments;
                String imgScope = (String) imageArguments.get("scope");
                List<String> imgFilePathList = (List<String>) imageArguments.get("filePathList");
                List<File> imageList = new ArrayList<>();
                for (String filePath : imgFilePathList) {
                    imageList.add(new File(filePath));
                }
                // The size argument is 5 * 1024 * 1024 = 5,242,880 bytes.
                WDBUploadAgent.uploadImageBatchWithCompress(context, imgScope, 5 * 1024 * 1024L, imageList, new WDBUploadAgent.Callback() {
                    @Override
                    public void onSuccess(Object urls, Map map) {
                        // Only the agent's map reaches Dart, under "path2Url"; the URL list itself
                        // is not sent.
                        handleSuccess((List<String>) urls, map);
                    }

                    public void handleSuccess(List<String> strings, Map<String, String> map) {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("path2Url", map);
                        result.success(resultMap);
                    }

                    @Override
                    public void onError(int i, String s) {
                        // The numeric code becomes the error code string, so code 500 arrives as
                        // "500" along with the agent's message.
                        result.error("" + i, s, null);
                    }
                }, null);
                break;
            case "uploadVideo":
                HashMap videoArguments = (HashMap) call.arguments;
                String videoScope = (String) videoArguments.get("scope");
                String filePath = (String) videoArguments.get("filePath");
                WDBUploadAgent.uploadVideo(context, videoScope, new File(filePath), new WDBUploadAgent.Callback() {
                    @Override
                    public void onSuccess(Object url, Map map) {
                        handleSuccess((String) url, map);
                    }

                    public void handleSuccess(String s, Map<String, String> map) {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("path2Url", map);
                        result.success(resultMap);
                    }

                    @Override
                    public void onError(int i, String s) {
                        // Video failures still reply success, with "errorMessage" joining code and
                        // message, e.g. 500 and "timeout" give "500:timeout", and no "path2Url"
                        // key.
                        Map<String, Object> map = new HashMap<>();
                        map.put("errorMessage", i + ":" + s);
                        result.success(map);
                    }
                }, null);
                break;
            case "uploadAudio":
                uploadAudio(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void uploadAudio(MethodCall call, SafeMethodCallHandler.SafeResult result) {
        // Unlike the other two methods, audio reads its values with call.argument and checks them
        // before uploading; a missing or empty scope or path is answered through the same result
        // map as a failed upload.
        String scope = (String) call.argument("scope");
        final String filePath = (String) call.argument("filePath");
        if (scope == null || scope.isEmpty() || filePath == null || filePath.isEmpty()) {
            sendUploadResult(filePath, null, "scope 和 filePath 不能为空", result);
            return;
        }

        WDBUploadAgent.uploadAudio(context, scope, new File(filePath), new WDBUploadAgent.Callback() {
            @Override
            public void onSuccess(Object audioUrl, Map extra) {
                sendUploadResult(filePath, (String) audioUrl, null, result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                sendUploadResult(filePath, null, errorCode + ":" + errorMessage, result);
            }
        }, null);
    }

    /**
     * Builds the single reply shape for audio: "path2Url" is always present, mapping filePath to
     * audioUrl on success and empty otherwise. A null or empty audioUrl counts as a failure even
     * from onSuccess, and a null errorMessage then falls back to the built-in message.
     */
    private void sendUploadResult(String filePath, String audioUrl, String errorMessage, SafeMethodCallHandler.SafeResult result) {
        Map<String, String> path2Url = new HashMap<>();
        Map<String, Object> resultMap = new HashMap<>();

        if (audioUrl != null && !audioUrl.isEmpty()) {
            path2Url.put(filePath, audioUrl);
        } else {
            resultMap.put("errorMessage", errorMessage == null ? "音频上传失败" : errorMessage);
        }
        resultMap.put("path2Url", path2Url);
        result.success(resultMap);
    }
}
