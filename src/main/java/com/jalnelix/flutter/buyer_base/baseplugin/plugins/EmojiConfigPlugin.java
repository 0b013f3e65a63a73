/*
 * Serves the emoticon table to Flutter. On "getEmoticonConfig" it asks the emoticon manager for
 * all emoticons as a map, turns the map into one JSON string and answers with that string.
 * registerWith or attach sets up the "wdb_native_emoji_channel" channel with the standard codec.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.emojimanager.WdbEmoticonManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

import java.util.Map;

/**
 * 获取emoji表情列表
 */
public class EmojiConfigPlugin extends SafeFlutterPlugin {

    /**
     * Set only on the attach path; registerWith keeps its channel in a local variable.
     */
    MethodChannel channel;

    public EmojiConfigPlugin() {

    }

    public static void registerWith(PluginRegistry.Registrar registrar) {

        MethodChannel channel = new MethodChannel(registrar.messenger(), "wdb_native_emoji_channel");
        EmojiConfigPlugin instance = new EmojiConfigPlugin();
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "wdb_native_emoji_channel");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall methodCall, SafeMethodCallHandler.SafeResult result) throws Exception {
        switch (methodCall.method) {
            case "getEmoticonConfig":
                sendEmoticonConfig(result);
                break;
            default:
                break;
        }
    }

    private void sendEmoticonConfig(SafeMethodCallHandler.SafeResult result) {
        try {
            // Uses the application context from AppUtil rather than a context held by the plugin,
            // so both registration paths behave the same.
            Map<String, Object> map = WdbEmoticonManager.Manager.getAllEmoticonMap(AppUtil.getAppContext());
            // A null or empty map answers an empty string rather than "{}", so Flutter has to
            // treat "" as no emoticons.
            if (map != null && !map.isEmpty()) {
                JSONObject json = new JSONObject(map);
                String data = json.toJSONString();
                result.success(data);
            } else {
                result.success("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading or serializing answers with error code "-1" instead of
            // letting the exception reach the caller.
            result.error("-1", "获取emoji配置失败", null);
        }
    }
}
