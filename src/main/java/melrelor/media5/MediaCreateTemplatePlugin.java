/*
 * Serves the "wdb_media_create_template_channel" method channel. It looks up a media effect's
 * detail by id through MaterialBoxManager, and opens creation-center pages by routing a URL.
 * Either the legacy registerWith or an engine attach creates the channel; both store it in the one
 * static field and make a plugin instance its handler. Detail replies arrive asynchronously from
 * the lookup callback, and each is a map sent through success.
 */
package melrelor.media5;

import android.text.TextUtils;

import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.RouteUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

import melrelor.flutter.SafeFlutterPlugin;

/**
 * 创作中心插件通道
 */
public class MediaCreateTemplatePlugin extends SafeFlutterPlugin {
    private static final String CHANNEL_NAME = "wdb_media_create_template_channel";
    /**
     * Static, so all instances share it. The last registerWith or attach wins, and detach only
     * sets this field to null.
     */
    private static MethodChannel channel;
    private FlutterPluginBinding binding;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(new MediaCreateTemplatePlugin());
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPluginBinding binding) {
        this.binding = binding;
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPluginBinding binding) {
        channel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeResult result) {
        String method = call.method;
        // A null method name throws in the switch, and SafeMethodCallHandler turns that into an
        // error reply with code "-1".
        switch (method) {
            case "getMediaEffectsDetail": {
                String effectId = call.argument("effectId");
                // Starts at -1 so that a missing or non-numeric effectId, whose parse throws and
                // is caught, falls into the invalid branch. For example, "42" looks up 42, while
                // "abc" or null gets the invalid effectId reply.
                long effectIdL = -1L;
                try {
                    effectIdL = Long.parseLong(effectId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Ids of zero or less get a failure reply without a lookup.
                if (effectIdL > 0) {
                    // The reply is sent later from this callback. It goes through the SafeResult,
                    // so only the first reply reaches Flutter.
                    MaterialBoxManager.getInstance().getMaterialDetailInfo(effectIdL, new MaterialResourceCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            onDetailLoaded((String) o);
                        }

                        public void onDetailLoaded(String data) {
                            Map<String, Object> response = new HashMap<>();
                            if (data != null) {
                                response.put("data", data);
                                response.put("isSuccess", true);
                                result.success(response);
                            } else {
                                // A null detail is still sent through success, with code "1104"
                                // and no isSuccess key, so the Dart side must check the map's keys
                                // rather than expect an error.
                                response.put("code", "1104");
                                response.put("errorMsg", "fetch is null");
                                result.success(response);
                            }
                        }

                        @Override
                        public void onFail(int code, String errorMsg) {
                            Map<String, Object> response = new HashMap<>();
                            // The numeric failure code is sent as a string, and this map also has
                            // no isSuccess key.
                            response.put("code", String.valueOf(code));
                            response.put("errorMsg", errorMsg);
                            result.success(response);
                        }
                    });
                } else {
                    Map<String, Object> response = new HashMap<>();
                    response.put("isSuccess", false);
                    response.put("errorMsg", "invalid effectId");
                    result.success(response);
                }
                break;
            }
            case "skipMediaCreate": { // 创作中心跳转
                String jumpUrl = call.argument("jumpUrl");
                // This branch replies with null, whether or not it routes.
                if (!TextUtils.isEmpty(jumpUrl)) {
                    RouteUtils.route(AppUtil.getAppContext(), jumpUrl);
                }
                result.success(null);
                break;
            }
            default:
                // Any method name other than the two cases gets notImplemented.
                result.notImplemented();
                break;
        }
    }
}
