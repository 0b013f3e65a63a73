/*
 * Starts video preloading on request from Dart over the "wdb_video" channel, whose JSON codec
 * delivers arguments as a JSONObject. "preLoadVideo" preloads the given URL with the current
 * hybrid page's context, but only when the "wdbVideoCache" config from ConfigCenter has "preload"
 * set. "cancelAllPreload" only acknowledges the call. Both reply success(null), and any other
 * method gets notImplemented.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.content.Context;

import com.jalnelix.android.lib.vdplayer.exo.PreloadManager;
import com.jalnelix.flutter.hybridrouter.HybridRouter;
import com.jalnelix.flutter.hybridrouter.page.HybridPage;
import com.qualator.configcenter.ConfigCenter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONObject;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

public class VideoPreloadPlugin extends SafeFlutterPlugin {

    private static MethodChannel channel;

    public static void register(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), "wdb_video", JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(new VideoPreloadPlugin());
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeMethodCallHandler.SafeResult result) throws Exception {

        Object args = call.arguments;
        switch (call.method) {
            case "preLoadVideo":
                HybridPage page = HybridRouter.getInstance().getCurrentPage();
                // Non-JSON arguments or a missing page skip the preload but still reply success;
                // optString returns an empty string when "videoUrl" is absent.
                if (args instanceof JSONObject) {
                    try {
                        JSONObject json = (JSONObject) args;
                        String videoUrl = json.optString("videoUrl");
                        if (page != null) {
                            Context context = page.getContext();
                            com.alibaba.fastjson.JSONObject configObject = ConfigCenter.getInstance().getConfigSync(context, "wdbVideoCache",
                                    com.alibaba.fastjson.JSONObject.class);
                            // getBooleanValue gives false when "preload" is missing, and any
                            // exception in this block, including one from a null config object, is
                            // printed and swallowed so the reply still goes out.
                            if (configObject.getBooleanValue("preload")) {
                                PreloadManager.preload(context, videoUrl);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                result.success(null);
                return;
            case "cancelAllPreload":
                result.success(null);
                return;
        }
        // Reached only by methods not matched above, since both cases return.
        result.notImplemented();
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "wdb_video", JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
    }
}
