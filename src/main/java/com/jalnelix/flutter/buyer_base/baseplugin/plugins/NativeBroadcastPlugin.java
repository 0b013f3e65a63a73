/*
 * Lets Dart post an in-process broadcast. A "postNotification" call is turned into an Intent whose
 * action is the given name and whose extras come from the object and info maps, and the Intent is
 * sent through LocalBroadcastManager. The static channel is replaced by each attach or
 * registerWith and cleared on detach. toBundle converts each map into Bundle entries one by one.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

public class NativeBroadcastPlugin extends SafeFlutterPlugin {

    private static final String CHANNEL_NAME = "wdb_native_broadcast_channel";

    /**
     * Static, so only the channel of the most recent registration is held.
     */
    private static MethodChannel channel;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(new NativeBroadcastPlugin());
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(),CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeMethodCallHandler.SafeResult result) throws Exception {
        String name;
        Map<String, Object> object, info;

        switch (call.method) {
            case "postNotification":
                name = call.argument("name");
                object = call.argument("object");
                info = call.argument("info");
                sendLocalBroadcast(name, object, info, result);
        }
        // Reached for every method name, including unknown ones, so each call gets a null success.
        // A failed broadcast is also reported as success, because sendLocalBroadcast swallows its
        // exceptions.
        result.success(null);
    }


    private void sendLocalBroadcast(String name, Map<String, Object> object, Map<String, Object> info, SafeMethodCallHandler.SafeResult result) {
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppUtil.getAppContext());
            Intent intent = new Intent();
            //设置自定义动作
            intent.setAction(name);
            //设置默认类别
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(AppUtil.getAppContext().getPackageName());
            Bundle bundle = new Bundle();
            // object is merged first and info second, so a key present in both ends up with info's
            // value.
            bundle.putAll(toBundle(object));
            bundle.putAll(toBundle(info));
            intent.putExtras(bundle);
            //发送广播
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns an empty Bundle for a null or empty map. String, Boolean, Double, Integer and Long
     * values are stored under their keys with the matching typed put, and any other value type,
     * such as a nested map or list, is skipped with an error log. For example, {"id": 3, "ok":
     * true, "tags": [...]} gives an int id and a boolean ok, and tags is dropped.
     */
    private Bundle toBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        if (map == null || map.isEmpty()) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                bundle.putString(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Double) {
                bundle.putDouble(entry.getKey(), (Double) value);
            } else if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value.getClass() == int.class) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value.getClass() == boolean.class) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value.getClass() == double.class) {
                bundle.putDouble(entry.getKey(), (Double) value);
            } else if (value.getClass() == long.class) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else {
                android.util.Log.e("NotificationPlugin", "unsupport type");
            }
        }
        return bundle;
    }
}
