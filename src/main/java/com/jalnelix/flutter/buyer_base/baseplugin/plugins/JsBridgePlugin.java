/*
 * Lets Flutter call native JSBridge plugins and receive their replies and later callbacks over a
 * JSON-codec channel. "callJsBridge" runs a module and identifier plugin with a JSON param through
 * WDBJSBridge and does not answer through result. Instead, the outcome comes back as a separate
 * "onJsBridgeResultSuccess" or "onJsBridgeResultFail" call to Dart that carries the caller's uuid.
 * "register" and "unregister" add or remove a JsCallbackHandler under an identifier in
 * DynamicPluginManager, and that handler pushes later native data to Dart as "onJsCallback".
 * registerWith or attach sets the static channel, and detach clears it.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.app.Application;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.jalnelix.android.wdb.webview.plugin.DynamicPluginManager;
import com.jalnelix.android.wdb.webview.plugin.ICallbackBridgeHandler;
import com.jalnelix.flutter.hybridrouter.HybridRouter;
import com.jalnelix.flutter.hybridrouter.page.HybridPage;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flutter 调用 native JSBridge 插件
 */
public class JsBridgePlugin extends SafeFlutterPlugin {

    private static final String channelName = "wdb_native_jsbridge_channel";
    /**
     * Static so that the anonymous callbacks read the current channel; it is null after detach, so
     * replies that arrive later are dropped.
     */
    private static MethodChannel channel;

    public static void registerWith(PluginRegistry.Registrar registrar) {

        channel = new MethodChannel(registrar.messenger(), channelName,JSONMethodCodec.INSTANCE);
        JsBridgePlugin instance = new JsBridgePlugin();
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), channelName,JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeMethodCallHandler.SafeResult result) {
        switch (call.method) {
            case "callJsBridge":
                HybridPage page = HybridRouter.getInstance().getCurrentPage();
                Application application = WDUT.getApplication();
                // Without a current hybrid page or an Application there is no context to run the
                // plugin with, so the call returns early.
                if (page == null && application == null) {
                    return;
                }


                String module = (String) call.argument("module");
                String identifier = (String) call.argument("identifier");
                String uuid = (String) call.argument("uuid");
                // Starts as an empty object, so a missing or unreadable param still sends {}.
                JSONObject param = new JSONObject();
                try {
                    Object obj = call.argument("param");
                    if (obj != null) {
                        // A JSONObject is used as it is and a Map is wrapped. Any other type fails
                        // the Map cast; the exception is caught and param stays empty.
                        if (obj instanceof Map) {
                            param = new JSONObject((Map) obj);
                        } else if (obj instanceof JSONObject) {
                            param = (JSONObject) obj;
                        } else {
                            param = new JSONObject((Map) obj);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Uses the current page's context when there is one, and otherwise the
                // Application.
                WDBJSBridge.create(page != null ? page.getContext() : WDUT.getApplication()).callPlugin(module, identifier, param, new ICallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            // Adds the caller's uuid to the plugin's result so Dart can match the
                            // reply to its call.
                            jsonObject.put("uuid", uuid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reads the static field once, so a detach between the check and the call
                        // cannot lead to a null dereference.
                        MethodChannel current = channel;
                        if (current != null) {
                            current.invokeMethod("onJsBridgeResultSuccess", jsonObject);
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        // Failures send failReason and uuid; onCancel below uses the same Dart
                        // method with failReason "cancel".
                        Map data = new HashMap();
                        data.put("failReason", s);
                        data.put("uuid", uuid);
                        MethodChannel current = channel;
                        if (current != null) {
                            current.invokeMethod("onJsBridgeResultFail", data);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Map data = new HashMap();
                        data.put("failReason", "cancel");
                        data.put("uuid", uuid);
                        MethodChannel current = channel;
                        if (current != null) {
                            current.invokeMethod("onJsBridgeResultFail", data);
                        }
                    }
                });
                break;
            case "register":
                //具体数据请见wdjsbridge iCallbackBridgeHandler
                String registerIdentifier = null;
                try {
                    registerIdentifier = ((JSONObject) call.arguments).getString("identifier");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The handler keeps the channel that is current at registration; later changes to
                // the static field do not reach it.
                DynamicPluginManager.getInstance().addCallbackBridge(registerIdentifier, new JsCallbackHandler(channel));
                result.success(null);
                break;
            case "unregister":
                try {
                    // Removal uses the same identifier key; when the key is missing, the exception
                    // is logged and nothing is removed.
                    String identifier1 = ((JSONObject) call.arguments).getString("identifier");
                    DynamicPluginManager.getInstance().removeCallbackBridge(identifier1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    private class JsCallbackHandler implements ICallbackBridgeHandler {
        private final MethodChannel channel;

        public JsCallbackHandler(MethodChannel channel) {
            this.channel = channel;
        }

        @Override
        public void callback(String identifier, String data) {
            // A null or empty identifier sends nothing.
            if (TextUtils.isEmpty(identifier)) {
                return;
            }
            try {
                Map ret = new HashMap();
                ret.put("identifier", identifier);
                // data must be a JSON object string. For example, {"a":1} reaches Dart as data {a:
                // 1} under the given identifier; invalid JSON is logged and nothing is sent.
                JSONObject json = new JSONObject(data);
                Iterator keys = json.keys();
                Map contents = new HashMap();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    Object value = json.get(key);
                    if (value != null) {
                        contents.put(key, value);
                    }
                }
                ret.put("data", contents);
                channel.invokeMethod("onJsCallback", ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
