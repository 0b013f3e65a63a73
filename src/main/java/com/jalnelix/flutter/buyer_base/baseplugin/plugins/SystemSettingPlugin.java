/*
 * Opens Android system settings screens when Dart asks over the "wdb_open_system_setting" channel,
 * which is registered only through the v2 engine binding. "openNetSetting" launches the Wi-Fi
 * settings screen, and "openSettings" launches this app's details screen. Both are started from
 * the activity of the hybrid router's current page. The reply is null after the launch, and other
 * method names get no reply.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.jalnelix.flutter.hybridrouter.RouterManager;
import com.jalnelix.flutter.hybridrouter.page.RouterPage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

public class SystemSettingPlugin extends SafeFlutterPlugin {
    /**
     * Held per instance, unlike the static channels of the other plugins; cleared on detach.
     */
    MethodChannel channel;
    static final String CHANNEL_NAME = "wdb_open_system_setting";

    @Override
    public void onSafeAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeMethodCallHandler.SafeResult result) throws Exception {
        if (call.method.equals("openNetSetting")) {
            openNetworkSettings();
            result.success(null);
        }else if (call.method.equals("openSettings")) {
            openAppSettings();
            result.success(null);
        }
    }

    private void openNetworkSettings() {
        RouterPage page = RouterManager.getInstance().getCurrentPage();
        Activity activity = page.getActivity();
        // Started from an Activity rather than the application context, so no new-task flag is
        // added.
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        activity.startActivity(intent);
    }

    private void openAppSettings() {
        RouterPage page = RouterManager.getInstance().getCurrentPage();
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI built from the activity's package name points the settings screen at
        // this app's own details page, for example package:com.example.app.
        i.setData(Uri.fromParts("package", page.getActivity().getPackageName(), null));
        page.getActivity().startActivity(i);
    }
}
