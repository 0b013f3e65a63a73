/*
 * Answers Flutter calls on "wdb_system_notice" about system notifications: whether they are
 * enabled for the app, and a request to show the native prompt that asks the user to turn them on.
 * Both calls choose a context the same way, preferring the current HybridRouter page's context and
 * falling back to the application context from AppUtil. They give up only when there is neither a
 * page nor an application context.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.content.Context;

import com.fenvolin.qualator.buyer.push.PushTipDialogActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.flutter.hybridrouter.HybridRouter;
import com.jalnelix.flutter.hybridrouter.page.FlutterPage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONObject;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler.SafeResult;

public class SystemNoticePlugin extends SafeFlutterPlugin {

    MethodChannel channel;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "wdb_system_notice", JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(new SystemNoticePlugin());
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "wdb_system_notice", JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeResult result) throws Exception {
        switch (call.method) {
            case "checkNoticeOpen":
                checkNoticeEnabled(result);
                break;
            case "openNoticePage":
                openNoticePage(result, (JSONObject) call.arguments);
                break;
            default:
        }
    }

    /**
     * 判断系统通知是否开启
     */
    private void checkNoticeEnabled(SafeResult result) {
        FlutterPage flutterPage = HybridRouter.getInstance().getCurrentPage();
        Context appContext = AppUtil.getAppContext();
        // This false reply covers the case with no context at all, so the Dart side cannot tell it
        // apart from notifications being switched off.
        if (flutterPage == null && appContext == null) {
            result.success(false);
            return;
        }
        // Example: a page exists but its context is null, so appContext is used; with no page at
        // all appContext is used as well.
        Context context = (flutterPage != null && flutterPage.getContext() != null) ? flutterPage.getContext() : appContext;
        boolean isOpened = NotificationsUtils.isNotificationEnabled(context);
        result.success(isOpened);
    }

    /**
     * 展示开启推送通知的提示页面
     */
    private void openNoticePage(SafeResult result, JSONObject args) {
        FlutterPage flutterPage = HybridRouter.getInstance().getCurrentPage();
        Context appContext = AppUtil.getAppContext();
        if (flutterPage == null && appContext == null) {
            // Unlike checkNoticeEnabled, a missing context is reported here as error "-1" rather
            // than as a false result.
            result.error("-1", "没有有效的页面 openNoticePage", null);
            return;
        }
        Context context = (flutterPage != null && flutterPage.getContext() != null) ? flutterPage.getContext() : appContext;
        // Missing arguments become "" for message and type and false for neverRemind; the reply
        // passes showNow's boolean on unchanged.
        boolean isShow = PushTipDialogActivity.showNow(
                args.optString("message"),
                context,
                args.optString("type"),
                args.optBoolean("neverRemind")
        );
        result.success(isShow);
    }

}
