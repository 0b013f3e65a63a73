/*
 * Relays user-tracking work from Flutter on "wdb_native_ut_channel" to the WDUT library. It reads
 * the device CUID and the previous page name, and records click and custom events. Every handled
 * call replies success, with null where there is no value, and unknown methods reply
 * notImplemented.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.core.ReportType;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONObject;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler.SafeResult;

public class UtPlugin extends SafeFlutterPlugin {

    private static MethodChannel channel;
    private static final String channelName = "wdb_native_ut_channel";

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), channelName, JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(new UtPlugin());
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
    protected void onSafeMethodCall(MethodCall call, SafeResult result) {
        switch (call.method) {
            case "getCUID":
                try {
                    String cuid = WDUT.getCUIDSync();
                    result.success(cuid);
                } catch (Exception e) {
                    result.success(null);
                }
                break;
            case "getPrePageName":
                // The previous page name comes from the current page object; with no current page
                // the reply is null.
                Page prePage = WDUT.getCurrentPageObject();
                if (prePage != null) {
                    result.success(prePage.getPrePage());
                } else {
                    result.success(null);
                }
                break;
            case "trackClickEvent":
                JSONObject clickJson = (JSONObject) call.arguments;
                // Missing string fields become "" and a missing "properties" becomes null, since
                // optString and optJSONObject do not throw.
                WDUT.trackClickEvent(
                        clickJson.optString("value"),
                        clickJson.optJSONObject("properties"),
                        clickJson.optString("pageName"),
                        clickJson.optString("module")
                );
                result.success(null);
                break;
            case "trackEvent":
                JSONObject eventJson = (JSONObject) call.arguments;
                // eventId defaults to -1 and success to true when those keys are absent or of the
                // wrong type.
                UTEventInfo.Builder eventInfoBuilder = UTEventInfo.newBuilder()
                        .setEventId(eventJson.optInt("eventId", -1))
                        .setArg1(eventJson.optString("arg1"))
                        .setArg2(eventJson.optString("arg2"))
                        .setArg3(eventJson.optString("arg3"))
                        .setArgs(eventJson.optJSONObject("args"))
                        .setSuccess(eventJson.optBoolean("success", true))
                        .setModule(eventJson.optString("module"));
                String page = eventJson.optString("page");
                // An empty or missing "page" falls back to WDUT's current page, so {"page":""} is
                // tracked under whatever getCurPage returns.
                eventInfoBuilder.setPage(TextUtils.isEmpty(page) ? WDUT.getCurPage() : page);
                // Only policy 0 forces immediate reporting; a missing policy reads as -1, and it
                // and any other value keep the builder's default report type.
                if (eventJson.optInt("policy", -1) == 0) {
                    eventInfoBuilder.setReportType(ReportType.IMMEDIATELY);
                }
                WDUT.trackEvent(eventInfoBuilder.build());
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }
}
