/*
 * Answers "getRefreshRate" on "wdb_fps_plugin" with the refresh rate of the default display, in
 * frames per second. The context used to reach the WindowManager comes from the constructor on the
 * registerWith path or from attach, and detach clears it.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.content.Context;
import android.view.WindowManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

public class FpsPlugin extends SafeFlutterPlugin {
    private static final String channelName = "wdb_fps_plugin";

    /**
     * Set only on the attach path; registerWith keeps its channel in a local variable.
     */
    private MethodChannel channel;

    private Context context;

    public FpsPlugin(Context context){
        this.context = context;
    }

    public FpsPlugin(){

    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), channelName);
        FpsPlugin plugin = new FpsPlugin(registrar.context());
        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), channelName);
        channel.setMethodCallHandler(this);
        context = binding.getApplicationContext();
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
        context = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeMethodCallHandler.SafeResult result) {
        switch (call.method) {
            case "getRefreshRate":
                try {
                    // Any exception here, such as a null context after detach, answers null rather
                    // than an error, so Flutter has to handle a missing rate.
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    // The display gives a float such as 60.0, which the standard codec sends to
                    // Dart as a double.
                    result.success(windowManager.getDefaultDisplay().getRefreshRate());
                } catch (Exception e) {
                    result.success(null);
                }
                break;
            default:
                result.notImplemented();
        }
    }
}
