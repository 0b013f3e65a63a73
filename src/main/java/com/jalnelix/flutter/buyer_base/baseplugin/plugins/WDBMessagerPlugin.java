/*
 * Bridges Dart to the WDMessager message bus. Dart subscribes and unsubscribes by route; each
 * subscription is a _MessagerSubscriber registered with WDMessager that forwards received messages
 * as JSON back through the channel of the engine it was created for. Dart can also post messages
 * whose value is first turned into a native object by class name. Subscriptions are held per
 * instance, and all are unregistered when the engine detaches.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

/**
 * 消息总线
 */

public class WDBMessagerPlugin extends SafeFlutterPlugin {

    /**
     * Static, holding the channel that was created most recently.
     */
    private static MethodChannel channel;
    /**
     * The channel of the engine this instance is attached to, handed to its subscribers.
     */
    private MethodChannel engineChannel;
    /**
     * One subscriber per route for this instance; used to ignore repeat subscriptions and to
     * unregister on removal or detach.
     */
    private Map<String, _MessagerSubscriber> subscribers = new HashMap<>();

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), "wdb_messager_channel");
        WDBMessagerPlugin plugin = new WDBMessagerPlugin();
        plugin.engineChannel = channel;
        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "wdb_messager_channel");
        engineChannel = channel;
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Unregisters every stored subscriber from WDMessager before the map is cleared.
        for (Map.Entry<String, _MessagerSubscriber> entry : subscribers.entrySet()) {
            WDMessager.getInstance().unregister(entry.getValue(), entry.getKey());
        }
        subscribers.clear();
        channel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeMethodCallHandler.SafeResult result) throws Exception {
        String route;
        switch (call.method) {
            case "addObserver":
                // 1、订阅
                route = (String) ((Map<String, Object>) call.arguments).get("route");
                // A route that is already subscribed gets an immediate success, with no second
                // registration.
                if (subscribers.containsKey(route)) {
                    result.success(null);
                    return;
                }
                _MessagerSubscriber subscriber = new _MessagerSubscriber(engineChannel);
                try {
                    // Registration names the subscriber method "onMessageReceived" taking a
                    // WDMessage, with ThreadMode.MAIN, so renaming that method must be matched
                    // here. A registration failure is swallowed and the subscriber is still
                    // stored.
                    WDMessager.getInstance().registerIfAbsent(
                            subscriber, route, ThreadMode.MAIN,
                            "onMessageReceived", WDMessage.class
                    );
                } catch (Throwable e) {

                }
                subscribers.put(route, subscriber);
                result.success(null);
                break;
            case "removeObserver":
                // 2、取消订阅
                route = (String) ((Map<String, Object>) call.arguments).get("route");
                _MessagerSubscriber subscriber2 = subscribers.get(route);
                // An unknown route changes nothing and still gets a success.
                if (subscriber2 != null) {
                    WDMessager.getInstance().unregister(subscriber2, route);
                    subscribers.remove(route);
                }
                result.success(null);
                break;
            case "postMessage":
                // 3、发布消息
                Map<String, Object> arguments = ((Map<String, Object>) call.arguments);
                route = (String) arguments.get("route");
                Object value = arguments.get("value");
                String nativeClass = (String) arguments.get("nativeClass");
                String nativeArrayClass = (String) arguments.get("nativeArrayClass");
                // Replaces the raw value with a typed object when Dart named a class; see
                // convertValue.
                value = convertValue(value, nativeClass, nativeArrayClass);
                Map<String, Object> extras = (Map<String, Object>) arguments.get("extras");
                WDMessage.Builder builder = WDMessage.builder().route(route).value(value);
                // Each extras entry is copied onto the message under its own key.
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        builder.extra(key, extras.get(key));
                    }
                }
                WDMessage message = builder.build();
                WDMessager.getInstance().post(message);
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * nativeClass takes precedence over nativeArrayClass, and with neither the value is returned
     * unchanged. A String is parsed as JSON directly, while a Map (or a List for arrays) is first
     * written back to JSON with fastjson and then parsed. For example, {"count": 2} with
     * nativeClass naming a bean becomes an instance with count 2, and [{"count": 2}] with
     * nativeArrayClass becomes a one-element List of that class. Any other value type throws
     * IllegalAccessException, and an unknown class name makes Class.forName throw.
     */
    private Object convertValue(Object value, String nativeClass, String nativeArrayClass) throws Exception {
        if (nativeClass != null) {
            Class clazz = Class.forName(nativeClass);
            if (value instanceof String) {
                value = JSON.parseObject((String) value, clazz);
            } else if (value instanceof Map) {
                String json = JSON.toJSONString(value);
                value = JSON.parseObject(json, clazz);
            } else {
                throw new IllegalAccessException("Unsupport value type: " + value.getClass());
            }
        } else if (nativeArrayClass != null) {
            Class clazz = Class.forName(nativeArrayClass);
            if (value instanceof String) {
                value = JSON.parseArray((String) value, clazz);
            } else if (value instanceof List) {
                String json = JSON.toJSONString(value);
                value = JSON.parseArray(json, clazz);
            } else {
                throw new IllegalAccessException("Unsupport value type: " + value.getClass());
            }
        }
        return value;
    }

    /**
     * 订阅消息
     */
    public static class _MessagerSubscriber implements Serializable {

        /**
         * The channel captured at creation, not the static one, so a subscriber keeps sending to
         * the engine it was made for.
         */
        private final MethodChannel channel;

        public _MessagerSubscriber(MethodChannel channel) {
            this.channel = channel;
        }

        public void onMessageReceived(WDMessage message) {
            // 通知
            String value = JSON.toJSONString(message);
            channel.invokeMethod("onMessageReceived", value);
        }
    }
}
