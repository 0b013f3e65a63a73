/*
 * Exposes three Android clocks to Flutter on "wdb_native_system_time_channel": wall-clock time,
 * uptime and elapsed realtime. Each reader replies "-1" when HybridRouter has no current page, and
 * otherwise sends the clock's millisecond value as a decimal string. The channel and its name are
 * static, so registerWith and engine attach write the same field.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.os.SystemClock;

import com.jalnelix.flutter.hybridrouter.HybridRouter;
import com.jalnelix.flutter.hybridrouter.page.FlutterPage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler.SafeResult;

/***
 * 注意 currentTimeMillis、uptimeMillis、elapsedRealtime 返回的是本机系统时间
 */
public class SystemTimePlugin extends SafeFlutterPlugin {
    private static MethodChannel channel;
    private static final String channelName = "wdb_native_system_time_channel";

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), channelName, JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(new SystemTimePlugin());
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), channelName, JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeResult result) throws Exception {
        switch (call.method) {
            case "currentTimeMillis":
                currentTimeMillis(result);
                break;
            case "uptimeMillis":
                uptimeMillis(result);
                break;
            case "elapsedRealtime":
                elapsedRealtime(result);
                break;
        }
    }

    private void currentTimeMillis(SafeResult result) {
        final FlutterPage flutterPage = HybridRouter.getInstance().getCurrentPage();
        if (flutterPage == null) {
            result.error("-1", "没有有效的页面 currentTimeMillis", null);
            return;
        }
        // Wall-clock time follows the device clock and can jump when the time is changed, unlike
        // the two SystemClock readings, which count from boot.
        long time = System.currentTimeMillis();
        // Sent as a String rather than a number, so the Dart side has to parse it.
        result.success(String.valueOf(time));
    }

    private void elapsedRealtime(SafeResult result) {
        final FlutterPage flutterPage = HybridRouter.getInstance().getCurrentPage();
        if (flutterPage == null) {
            result.error("-1", "没有有效的页面 elapsedRealtime", null);
            return;
        }
        // Includes time spent in deep sleep; one day after boot this replies "86400000".
        long time = SystemClock.elapsedRealtime();
        result.success(String.valueOf(time));
    }

    private void uptimeMillis(SafeResult result) {
        final FlutterPage flutterPage = HybridRouter.getInstance().getCurrentPage();
        if (flutterPage == null) {
            result.error("-1", "没有有效的页面 uptimeMillis", null);
            return;
        }
        // Stops counting during deep sleep, so it never exceeds elapsedRealtime.
        long time = SystemClock.uptimeMillis();
        result.success(String.valueOf(time));
    }

}
