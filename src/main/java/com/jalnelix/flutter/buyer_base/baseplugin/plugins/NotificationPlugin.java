/*
 * Registers the "wdb_native_notification_channel" method channel, through either the v1 registrar
 * or the v2 engine binding, and answers every call on it with a null success whatever the method
 * name or arguments.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

/**
 * @name NotificationPlugin
 */

public class NotificationPlugin extends SafeFlutterPlugin {
    /**
     * Static, so the latest attach or register wins, and a detach clears it for all instances.
     */
    private static MethodChannel channel;
    private static final String CHANNEL_NAME = "wdb_native_notification_channel";

    public static void register(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        NotificationPlugin notificationPlugin = new NotificationPlugin();
        channel.setMethodCallHandler(notificationPlugin);
    }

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
        // Replies null for any method, so a Dart call on this channel completes with null.
        result.success(null);
    }
}
