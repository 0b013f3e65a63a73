/*
 * Receives publish-progress and publish-outcome messages from Dart on the "wdb_media_process"
 * channel and forwards them to the CreativeFacade singleton. onSafeMethodCall turns the arguments
 * into a map and routes by method name to one handler. Each handler reads optional keys with
 * fallbacks, calls the facade, and replies true. Outcomes are packed into an Intent and passed to
 * publishResult with a success flag, so the facade receives the extra keys the Dart side sent,
 * with jumpUrl renamed to feedUrl.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.jalnelix.android.lib.media.CreativeFacade;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

/**
 * @name MediaProcessPlugin
 */
public class MediaProcessPlugin extends SafeFlutterPlugin {

    /**
     * Static, so every instance shares it: each attach or register call replaces it, and any
     * detach clears it.
     */
    private static MethodChannel mediaProcessChannel;

    /**
     * Registration path for the v1 embedding registrar; onSafeAttachedToEngine does the same
     * through the v2 binding.
     */
    public static void register(PluginRegistry.Registrar registrar) {
        mediaProcessChannel = new MethodChannel(registrar.messenger(), "wdb_media_process");
        MediaProcessPlugin mediaProcessPlugin = new MediaProcessPlugin();
        mediaProcessChannel.setMethodCallHandler(mediaProcessPlugin);
    }

    @Override
    public void onSafeAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        mediaProcessChannel = new MethodChannel(binding.getBinaryMessenger(), "wdb_media_process");
        mediaProcessChannel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        mediaProcessChannel = null;
    }

    @Override
    public void onSafeMethodCall(@NonNull MethodCall call, @NonNull SafeMethodCallHandler.SafeResult result) throws Exception {
        // Arguments that are not a map, including null, become an empty map, so every handler
        // falls back to its defaults. Other method names fall through without touching result.
        Object argument = call.arguments();
        Map args = new HashMap();
        if (argument instanceof Map) {
            args = (Map) argument;
        }
        switch (call.method) {
            case "showProcess":
                updateProgress(args, result);
                break;
            case "hideProcess":
                hideProcess(args, result);
                break;
            case "showSuccess":
                showSuccess(args, result);
                break;
            case "showFail":
                showFail(args, result);
                break;
            default:
                break;
        }
    }

    /**
     * 更新进度
     */
    private void updateProgress(Map args, SafeMethodCallHandler.SafeResult result) {
        // Defaults used when keys are absent are progress 0 and an empty thumbnail path. A present
        // progress key must hold an Integer, while a path that is not a String is ignored and
        // stays empty.
        int progress = 0;
        String filePath = "";
        if (args.containsKey("progress")) {
            progress = (Integer) args.get("progress");
        }
        if (args.get("thumbnailFilePath") instanceof String) {
            filePath = (String) args.get("thumbnailFilePath");
        }
        CreativeFacade.getInstance().updatePublishProgress(progress, filePath);
        result.success(true);
    }

    /**
     * 隐藏进度
     */
    private void hideProcess(Map args, SafeMethodCallHandler.SafeResult result) {
        CreativeFacade.getInstance().hidePublishProgress();
        result.success(true);
    }

    /**
     * 上传成功处理
     */
    private void showSuccess(Map args, SafeMethodCallHandler.SafeResult result) {
        CreativeFacade creativeFacade = CreativeFacade.getInstance();
        String feedUrl = "";
        if (args.get("jumpUrl") instanceof String) {
            feedUrl = (String) args.get("jumpUrl");
        }
        String thumbnailPath = "";
        if (args.get("thumbnailFilePath") instanceof String) {
            thumbnailPath = (String) args.get("thumbnailFilePath");
        }
        // The facade receives the outcome as Intent extras. For example, {jumpUrl: "a",
        // thumbnailFilePath: 5} yields feedUrl "a" and an empty thumbnailFilePath, because values
        // that are not strings are dropped.
        Intent data = new Intent();
        data.putExtra("feedUrl", feedUrl);
        data.putExtra("thumbnailFilePath", thumbnailPath);
        creativeFacade.publishResult(true, data);
        result.success(true);
    }

    /**
     * 上传失败
     */
    private void showFail(Map args, SafeMethodCallHandler.SafeResult result) {
        CreativeFacade creativeFacade = CreativeFacade.getInstance();
        String thumbnailPath = "";
        if (args.get("thumbnailFilePath") instanceof String) {
            thumbnailPath = (String) args.get("thumbnailFilePath");
        }
        // -1 is sent when no failCode is given; when the key is present it must hold an Integer.
        int failCode = -1;
        if (args.containsKey("failCode")) {
            failCode = (Integer) args.get("failCode");
        }
        String failMessage = "";
        if (args.get("failMessage") instanceof String) {
            failMessage = (String) args.get("failMessage");
        }
        Intent data = new Intent();
        data.putExtra("thumbnailFilePath", thumbnailPath);
        data.putExtra("failMessage", failMessage);
        data.putExtra("failCode", failCode);
        // false selects the failure outcome; the reply to Dart is still true because it only
        // confirms that the call was forwarded.
        creativeFacade.publishResult(false, data);
        result.success(true);
    }
}
