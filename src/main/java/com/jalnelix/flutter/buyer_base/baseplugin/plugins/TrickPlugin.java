/*
 * Lets Dart drive the SybeZa component on channel "wdb_native_sybeza". It can match a keyword,
 * show a URL or a picture, or remove a view by id. Each handled call first picks a context with
 * findContext, casts it to Activity, reads its values from a Map argument and calls into
 * SybeZa.INSTANCE. The channel field is static, so the latest register or attach replaces any
 * earlier channel.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.wdb.business.common.util.ScreenAdaptUtil;
import com.jalnelix.flutter.hybridrouter.HybridRouter;
import com.jalnelix.flutter.hybridrouter.page.HybridPage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

/**
 * Serves "wdb_native_sybeza". Every method, including unknown ones, replies success(null) once
 * the switch finishes without throwing.
 */
public class TrickPlugin extends SafeFlutterPlugin {
    private static final String channelName = "wdb_native_sybeza";
    private static MethodChannel channel;

    public static void register(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), channelName);
        channel.setMethodCallHandler(new TrickPlugin());
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), channelName);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
    }

    /**
     * Prefers the current hybrid page's context, then ScreenAdaptUtil's top activity when there is
     * no page or it has no context; the application context is kept only when the router lookup
     * throws.
     */
    private Context findContext() {
        Context context = WDUT.getApplication();
        try {
            HybridPage page = HybridRouter.getInstance().getCurrentPage();
            if (page != null && page.getContext() != null) {
                context = page.getContext();
            } else {
                context = ScreenAdaptUtil.getTopActivity();
            }
        } catch (Exception e) {
            // keep the application context when no page is available
        }
        return context;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, final SafeMethodCallHandler.SafeResult result) throws Exception {
        Context context;
        switch (call.method) {
            case "matchKeyword":
                context = findContext();
                // Expects a Map with "keyword" and an optional "useUTName" Boolean; a blank or
                // missing keyword skips the match but still ends in the success reply.
                Map argsMap = (Map) call.arguments;
                String keyword = (String) argsMap.get("keyword");
                boolean trackClick = false;
                // The cast unboxes the value, so a key that is present but null must be skipped to
                // leave trackClick false.
                if (argsMap.containsKey("useUTName") && argsMap.get("useUTName") != null) {
                    trackClick = (boolean) argsMap.get("useUTName");
                }
                if (!TextUtils.isEmpty(keyword)) {
                    SybeZa.INSTANCE.getDelegate().matchKeyword((Activity) context, keyword, trackClick);
                }
                break;
            case "loadUrl":
                context = findContext();
                Map argsLoadUrl = (Map) call.arguments;
                // With no "imgUrl" the call shows a URL: immediately true with no id gives
                // showTrickUrl(activity, url, true), immediately true with an id uses the id
                // overload, and immediately false gives showTrickUrl(activity, url, false);
                // "immediately" is unboxed, so it must be present here.
                if (TextUtils.isEmpty((String) argsLoadUrl.get("imgUrl"))) {
                    if ((boolean) argsLoadUrl.get("immediately")) {
                        if (argsLoadUrl.get("id") == null) {
                            SybeZa.INSTANCE.showTrickUrl((Activity) context, (String) argsLoadUrl.get("url"), true);
                        } else {
                            SybeZa.INSTANCE.showTrickUrl((Activity) context, (String) argsLoadUrl.get("url"), (String) argsLoadUrl.get("id"));
                        }
                    } else {
                        SybeZa.INSTANCE.showTrickUrl((Activity) context, (String) argsLoadUrl.get("url"), false);
                    }
                } else {
                    String picUrl = (String) argsLoadUrl.get("imgUrl");
                    String url = (String) argsLoadUrl.get("jumpUrl");
                    String id = (String) argsLoadUrl.get("id");
                    // A locType that is null or 0 keeps "right-bottom"; any other integer, for
                    // example 2, selects "center".
                    String picLoc = "right-bottom";
                    if (argsLoadUrl.get("locType") != null && (int) argsLoadUrl.get("locType") != 0) {
                        picLoc = "center";
                    }
                    SybeZa.INSTANCE.showPicUrl((Activity) context, picUrl, url, id, picLoc);
                }
                break;
            case "removeTrickView":
                context = findContext();
                Map argsRemove = (Map) call.arguments;
                // The id is passed to clearViewAndData as given, so a missing "id" passes null.
                final String id = (String) argsRemove.get("id");
                SybeZa.INSTANCE.clearViewAndData(id, (Activity) context);
                break;
            default:
                break;
        }
        result.success(null);
    }
}
