/*
 * Forwards intents delivered to the host activity into Dart as "onNewRoute" calls on the
 * "wdb_route_plugin" channel. The plugin registers itself as a new-intent listener, either through
 * the v1 registrar or through the activity binding in the v2 lifecycle. handleIntent turns the
 * intent's URI and extras into a url string plus a params map. The activity binding is kept so the
 * listener can be removed on detach or configuration change and added again on reattach.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

public class RoutePlugin extends SafeFlutterPlugin implements ActivityAware, PluginRegistry.NewIntentListener {
    /**
     * Per instance, so handleIntent uses the channel of the engine this instance is attached to.
     */
    private MethodChannel channel;
    /**
     * Set between onAttachedToActivity and onDetachedFromActivity; null means no listener is
     * registered with an activity.
     */
    ActivityPluginBinding activityBinding;

    public static void register(PluginRegistry.Registrar registrar) {
        RoutePlugin routePlugin = new RoutePlugin();
        routePlugin.channel = new MethodChannel(registrar.messenger(), "wdb_route_plugin");
        routePlugin.channel.setMethodCallHandler(routePlugin);
        registrar.addNewIntentListener(routePlugin);
    }

    @Override
    public void onSafeAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "wdb_route_plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
    }

    @Override
    protected void onSafeMethodCall(@NonNull MethodCall call, @NonNull SafeMethodCallHandler.SafeResult result) throws Exception {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return handleIntent(intent);
    }

    /**
     * Intents without a data URI are ignored. Both paths return false, so the intent is reported
     * as not consumed by this plugin.
     */
    private boolean handleIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) return false;
        Map<String, Object> data = new HashMap<>();
        String host = uri.getHost();
        host = host == null ? "" : host; // host 为 null 时用空串，避免 url 以 "null" 开头
        String path = uri.getPath();
        path = path == null ? "" : path;
        data.put("url", host + path);
        data.put("params", extractParams(intent));
        channel.invokeMethod("onNewRoute", data);
        return false;
    }

    /**
     * Query parameters are copied first and extras second, so an extra with the same key
     * overwrites the query value; for example, ?id=5 with extra id=7 yields id 7. Null values are
     * skipped in both loops.
     */
    Map<String, Object> extractParams(Intent intent) {
        Map<String, Object> params = new HashMap<>();
        Uri uri = intent.getData();
        if (uri != null) {
            for (String key : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(key);
                if (value != null) params.put(key, value);
            }
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) params.put(key, value);
            }
        }
        return params;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        binding.addOnNewIntentListener(this);
        activityBinding = binding;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change detaches exactly like a full detach;
        // onReattachedToActivityForConfigChanges then registers the listener on the new binding.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // The null check makes a second detach a no-op.
        if (activityBinding != null) {
            activityBinding.removeOnNewIntentListener(this);
            activityBinding = null;
        }
    }
}
