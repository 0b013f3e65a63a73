/*
 * Answers Flutter calls that ask whether the app holds the record-audio permission, or that
 * request it. The register path and the engine-attach path both set up the same channel and send
 * calls to onSafeMethodCall. That method answers "isGranted" directly and passes "request" to
 * requestPermission. The context field feeds the permission check, while activity is set only by
 * register and is otherwise looked up from the current hybrid page when a request needs one. A
 * request replies with a boolean success, or with an error when no activity can be found.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalnelix.android.wdb.business.tool.PermissionHelper;
import com.jalnelix.flutter.hybridrouter.HybridRouter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

/**
 * 录音权限插件
 */
public final class MicrophonePermissionPlugin extends SafeFlutterPlugin {

    private static final String channelName = "buyer_base/microphone_permission";

    private MethodChannel channel;
    private Context context;
    private Activity activity;

    public static void register(PluginRegistry.Registrar registrar) {
        MicrophonePermissionPlugin instance = new MicrophonePermissionPlugin();
        instance.context = registrar.context().getApplicationContext();
        instance.activity = registrar.activity();
        instance.channel = new MethodChannel(registrar.messenger(), channelName);
        instance.channel.setMethodCallHandler(instance);
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), channelName);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
        // With context cleared, isPermissionGranted reports false on M and later until the plugin
        // is attached again.
        context = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeMethodCallHandler.SafeResult result) {
        if ("isGranted".equals(call.method)) {
            result.success(isPermissionGranted());
        } else if ("request".equals(call.method)) {
            requestPermission(result);
        } else {
            result.notImplemented();
        }
    }

    private boolean isPermissionGranted() {
        // Below API 23 (M) the check is true without touching context; on M and later a null
        // context yields false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context != null && context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(final SafeMethodCallHandler.SafeResult result) {
        if (isPermissionGranted()) {
            result.success(true);
            return;
        }

        // The attach path never sets activity, so the first request there takes the current page's
        // activity and keeps it for later requests.
        if (activity == null) {
            activity = HybridRouter.getInstance().getCurrentPage().getActivity();
        }

        if (activity == null) {
            result.error("no_activity", "系统异常无法使用", null);
            return;
        }

        PermissionHelper.Builder builder = new PermissionHelper.Builder()
                .permission(Manifest.permission.RECORD_AUDIO)
                .deniedTip("已禁止使用录音权限，如需正常使用请到设置中更改")
                .neverAskTip(true, "请在设置中开启录音权限，以正常录制音频");
        // A denial and a never-ask-again both come back to Dart as false, so the caller cannot
        // tell them apart from the reply alone.
        builder.build().prepare(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                result.success(true);
            }

            @Override
            public void onDenied() {
                result.success(false);
            }

            @Override
            public void onNeverAskAgain() {
                result.success(false);
            }
        });
    }
}
