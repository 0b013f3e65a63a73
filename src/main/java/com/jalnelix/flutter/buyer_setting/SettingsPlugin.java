/*
 * Flutter plugin entry point that binds the general and the notification settings channels when
 * attached to an engine.
 */
package com.jalnelix.flutter.buyer_setting;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SettingsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Calls reaching the plugin object itself are refused; the real handling happens in the
        // two channel handlers registered below.
        result.notImplemented();
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        SettingsHandler.register(binding);
        NotifySettingHandler.register(binding);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    }
}
