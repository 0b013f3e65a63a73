/*
 * Receives Dart error reports on "wdb_error_plugin" and forwards them to Bugly. For "onDartError"
 * it unpacks the detail map, flattens the page info into string tags and maps the numeric trigger
 * source to a name. It then reports the error unless it was seen before, and for build errors it
 * also marks the page in the Flutter route downgrade config. registerWith or attach sets the
 * channel and context, and detach clears them.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.tencent.bugly.library.Bugly;
import com.jalnelix.android.lib.vdynamic.VDynamic;
import com.jalnelix.android.lib.vdynamic.route.config.FlutterRouteConfig;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 业务层未捕获异常上报，目前用于记录 Dart 层异常信息
 */
public class ErrorReportPlugin extends SafeFlutterPlugin {
    private static final String channelName = "wdb_error_plugin";

    /**
     * Static and shared by all instances, so the last registration or attach wins.
     */
    private static MethodChannel channel;

    private Context context;

    public ErrorReportPlugin(Context context){
        this.context = context;
    }

    public ErrorReportPlugin(){

    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel =
                new MethodChannel(registrar.messenger(), channelName);
        ErrorReportPlugin plugin = new ErrorReportPlugin(registrar.context());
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
            case "onDartError":
                // The standard codec delivers arguments as HashMaps, and all report fields sit
                // under the "detail" key.
                HashMap detail = ((HashMap) (((HashMap) call.arguments).get("detail")));
                String type = (String) detail.get("type");
                String error = (String) detail.get("error");
                String stack = (String) detail.get("stack");
                // Concatenating with "" turns any value into a string, the comparisons below rely
                // on this: a missing value becomes "null" and the number 3 becomes "3".
                String triggerSource = detail.get("triggerSource") + "";
                Boolean isAppearBefore = (Boolean) detail.get("isAppearBefore");
                Boolean ignorePageDown = (Boolean) detail.get("ignorePageDown");
                HashMap pageInfo = (HashMap) detail.get("pageInfo");
                // Keys the downgrade update below; it is null when no pageInfo was sent.
                String pageKey = pageInfo == null ? null : (String) pageInfo.get("key");
                Map<String, String> tags = new HashMap<>();
                // Each pageInfo entry becomes a tag: strings stay as they are, null becomes "",
                // and other values use toString, so 12 becomes "12".
                if (pageInfo != null) {
                    Set keys = pageInfo.keySet();
                    for (Object k : keys) {
                        Object value = pageInfo.get(k);
                        if (value instanceof String) {
                            tags.put((String) k, (String) value);
                        } else {
                            if (value == null) {
                                value = "";
                            }
                            tags.put((String) k, value.toString());
                        }
                    }
                }
                // Known codes get readable names ("1" zoneError, "2" frameworkError, "3"
                // buildError); any other value, such as "7", is kept as it is.
                tags.put("triggerSource",
                        "1".equals(triggerSource) ? "zoneError" :
                                "2".equals(triggerSource) ? "frameworkError" :
                                        "3".equals(triggerSource) ? "buildError" :
                                                triggerSource);
                reportDartError(type, error, stack, tags, isAppearBefore);

                // Only build errors whose sender did not set ignorePageDown mark the page under
                // pageKey with a Dart error in the route downgrade config.
                if ("3".equals(triggerSource) && !ignorePageDown) {
                    VDynamic.INSTANCE.getRouteConfig().getFlutterRouteConfig()
                            .updateFlutterDowngradeConfig(FlutterRouteConfig.FlutterError.DART, pageKey);
                }
                // Answers success whether or not Bugly accepted the report, because reporting
                // failures are swallowed.
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Returns true only when ApplicationInfo exists and has FLAG_DEBUGGABLE set; any throwable,
     * for example from a null context, gives false.
     */
    private static boolean isAppDebuggable(Context context) {
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            if ((appInfo == null) || ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0)) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static void reportDartError(String type,
                                        String error,
                                        String stack,
                                        Map<String, String> tags,
                                        Boolean isAppearBefore) {
        // A report that the Dart side flags as seen before is skipped; only reports with the flag
        // false or absent are posted.
        if (isAppearBefore == Boolean.TRUE) {
            return;
        }
        try {
            // Any throwable from Bugly is caught and dropped, so a reporting failure never reaches
            // the method call.
            Bugly.postException(5,
                    type, error, stack, tags);
        } catch (Throwable e) {

        }
    }
}
