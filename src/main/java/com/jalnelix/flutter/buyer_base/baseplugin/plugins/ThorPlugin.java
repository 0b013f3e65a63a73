/*
 * Forwards Flutter API requests on "wdb_native_thor_channel" to ThorManager and relays the outcome
 * as a map. A request names scope, name, version and a request object, optionally encryption, and
 * for "ThorPre.api" also a host; the builder asks for the answer as a String. Success and remote
 * failure both reply through result.success, told apart by an "isSuccess" flag, so result.error
 * appears only when arguments fail to parse. "Thor.env" reports ThorManager's environment number,
 * and the static channel is shared by both registration paths.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.flutter.BundleUtils;
import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler.SafeResult;

public class ThorPlugin extends SafeFlutterPlugin {

    private static MethodChannel channel;
    private static final String channelName = "wdb_native_thor_channel";
    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), channelName, JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(new ThorPlugin());
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeResult result) {
        switch (call.method) {
            // 使用调用方指定的 host
            case "ThorPre.api": {
                // The only difference from "Thor.api" is the setHost step.
                JSONObject arguments = (JSONObject) call.arguments;
                try {
                    // getString throws JSONException for a missing host, scope, name or version,
                    // which the catch turns into "-1"; encrypt uses optBoolean and defaults to
                    // false.
                    ThorBuilder thorBuilder = ThorBuilder.newThorBuilder()
                            .setCallbackOnUI(true)
                            .setHost(arguments.getString("host"))
                            .setScope(arguments.getString("scope"))
                            .setName(arguments.getString("name"))
                            .setVersion(arguments.getString("version"))
                            .setEncrypt(arguments.optBoolean("encrypt"))
                            // The page gets the answer's text, as onSuccess casts it.
                            .setType(String.class);
                    // "request" must be a JSON object; BundleUtils.toMap turns it into the map
                    // form the builder takes.
                    JSONObject requestObj = arguments.getJSONObject("request");
                    thorBuilder.setRequest(BundleUtils.toMap(requestObj));
                    // The call returns at once; the reply is sent later from one of the callback
                    // methods.
                    ThorManager.getInstance().executeAPIAsync(thorBuilder, new ThorCallback() {
                        @Override
                        public void onSuccess(ThorStatus thorStatus, Object o) {
                            sendSuccess(thorStatus, (String) o);
                        }

                        @Override
                        public void onFailure(ThorException exception) {
                            // A remote failure also goes out through result.success, with the same
                            // keys as the success map except "data" and with isSuccess false.
                            HashMap<String, Object> sendMap = new HashMap<>();
                            sendMap.put("code", exception.getCode());
                            sendMap.put("isSuccess", false);
                            sendMap.put("subCode", exception.getSubCode());
                            sendMap.put("message", exception.getMessage());
                            sendMap.put("description", exception.getDescription());
                            sendMap.put("traceId", exception.getTraceId());
                            result.success(sendMap);
                        }

                        // A helper on the anonymous callback, not part of ThorCallback; only
                        // onSuccess calls it.
                        public void sendSuccess(ThorStatus thorStatus, String data) {
                            HashMap<String, Object> sendMap = new HashMap<>();
                            sendMap.put("code", thorStatus.getCode());
                            sendMap.put("isSuccess", true);
                            sendMap.put("subCode", thorStatus.getSubCode());
                            sendMap.put("message", thorStatus.getMessage());
                            sendMap.put("description", thorStatus.getDescription());
                            sendMap.put("traceId", thorStatus.getTraceId());
                            sendMap.put("data", data);
                            result.success(sendMap);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.error("-1", "Thor args parse failure", null);
                }
            }
            break;
            case "Thor.api": {
                JSONObject arguments = (JSONObject) call.arguments;
                try {
                    // The same build as "ThorPre.api" but with no setHost call, so the host is
                    // never set from the arguments.
                    ThorBuilder thorBuilder = ThorBuilder.newThorBuilder()
                            .setCallbackOnUI(true)
                            .setScope(arguments.getString("scope"))
                            .setName(arguments.getString("name"))
                            .setVersion(arguments.getString("version"))
                            .setEncrypt(arguments.optBoolean("encrypt"))
                            // The page gets the answer's text, as onSuccess casts it.
                            .setType(String.class);
                    // A missing or non-object "request" throws here and gives the same "-1" parse
                    // error.
                    JSONObject requestObj = arguments.getJSONObject("request");
                    thorBuilder.setRequest(BundleUtils.toMap(requestObj));
                    ThorManager.getInstance().executeAPIAsync(thorBuilder, new ThorCallback() {
                        @Override
                        public void onSuccess(ThorStatus thorStatus, Object o) {
                            sendSuccess(thorStatus, (String) o);
                        }

                        @Override
                        public void onFailure(ThorException exception) {
                            HashMap<String, Object> sendMap = new HashMap<>();
                            sendMap.put("code", exception.getCode());
                            sendMap.put("isSuccess", false);
                            sendMap.put("subCode", exception.getSubCode());
                            sendMap.put("message", exception.getMessage());
                            sendMap.put("description", exception.getDescription());
                            sendMap.put("traceId", exception.getTraceId());
                            result.success(sendMap);
                        }
                        // Builds the same map as the helper in "ThorPre.api", so both methods
                        // answer Dart with one shape.
                        public void sendSuccess(ThorStatus thorStatus, String data) {
                            HashMap<String, Object> sendMap = new HashMap<>();
                            sendMap.put("code", thorStatus.getCode());
                            sendMap.put("isSuccess", true);
                            sendMap.put("subCode", thorStatus.getSubCode());
                            sendMap.put("message", thorStatus.getMessage());
                            sendMap.put("description", thorStatus.getDescription());
                            sendMap.put("traceId", thorStatus.getTraceId());
                            sendMap.put("data", data);
                            result.success(sendMap);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.error("-1", "Thor args parse failure", null);
                }
            }
            break;
            case "Thor.env": {
                try {
                    // If getEnv throws, the reply is 2 instead of an error, so the Dart side
                    // always receives a number.
                    int env = ThorManager.getInstance().getEnv();
                    result.success(env);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.success(2);
                }
            }
            break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Joins params into a query string of key=value pairs in keySet order, without encoding, and a
     * null value appends "null"; null or empty params return the path unchanged.
     */
    private String buildUrl(String path, Map<String, Object> params) {
        StringBuilder url = new StringBuilder(path);
        if (params == null || params.isEmpty()) {
            return url.toString();
        }
        url.append("?");
        for (String key : params.keySet()) {
            url.append(key);
            url.append("=");
            url.append(params.get(key));
            url.append("&");
        }
        // 去掉末尾多余的 "&"
        int len = url.length();
        // Example: "/a" with {x=1} grows to "/a?x=1&", length 7, and substring(0, 6) gives
        // "/a?x=1".
        return url.toString().substring(0, len - 1);
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), channelName, JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Clearing it drops this plugin's channel reference; the handler set on the channel is not
        // removed here.
        channel = null;
    }
}
