/*
 * Answers Flutter's "isAppDebug" query on a JSON-codec method channel with whether the app carries
 * the debuggable flag. Either registerWith (through a Registrar) or onSafeAttachedToEngine
 * (through a binding) creates the channel and sets the context that isDebuggable reads, so a query
 * only works after one of them has run. The answer is read once from ApplicationInfo and then
 * served from the debuggable field.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

/**
 * 获取app的debug状态
 */
public class AppDebugPlugin extends SafeFlutterPlugin {
    private static final String channelName = "wdb_native_debug_channel";
    private Context context;
    /**
     * Null means the flag has not been read yet; after the first successful read it holds the
     * answer for the plugin's lifetime.
     */
    private Boolean debuggable = null;
    /**
     * Static, so every instance shares it: the latest registration or attach replaces it, and
     * detach clears it.
     */
    private static MethodChannel channel;

    public AppDebugPlugin(Context context){
        this.context = context;
    }

    public AppDebugPlugin(){

    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), channelName, JSONMethodCodec.INSTANCE);
        AppDebugPlugin plugin = new AppDebugPlugin(registrar.context());
        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), channelName, JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(this);
        context = binding.getApplicationContext();
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        channel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeMethodCallHandler.SafeResult result) {
        switch (call.method) {
            case "isAppDebug":
                result.success(isDebuggable());
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private boolean isDebuggable() {
        if (debuggable != null) {
            return debuggable;
        }

        // A null ApplicationInfo answers false without caching, so a later call reads the flags
        // again.
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo == null) {
            return false;
        }

        // FLAG_DEBUGGABLE is a single bit of flags, so any nonzero masked result means debuggable.
        debuggable = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable;
    }
}
