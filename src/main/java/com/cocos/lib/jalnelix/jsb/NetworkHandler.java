/*
 * Serves the JS network module. A request call is validated and, when auth is set, held behind
 * LoginPreflight; it is then sent as an asynchronous Thor API call whose result or error goes back
 * to JS through JsbDispatcher under the same callbackId. Before sending, the JS request object is
 * turned into nested maps and lists with empty objects, empty arrays and nulls dropped. Each
 * success string is parsed as any JSON value, so a non-object answer still reaches JS as an
 * object. An env call returns the current environment's ordinal.
 */
package com.cocos.lib.jalnelix.jsb;

import android.content.Context;
import android.util.Log;

import com.fenvolin.env.EnvController;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Network 模块处理器
 * 封装 Thor HTTP 请求能力，供 JS 层调用
 *
 * <p>JS 侧参数示例：
 * <pre>
 * network.request({ scope: 'trade', name: 'detail.carousel.select', version: '1.0', request: {}, auth: false })
 * </pre>
 */
public class NetworkHandler implements JsbModuleHandler {

    private static final String TAG = "NetworkHandler";

    private final Context context;

    public NetworkHandler(Context context) {
        // The stored context is handed to LoginPreflight as the place the login page is opened
        // from.
        this.context = context;
    }

    /**
     * 处理 JS 侧 network 调用
     *
     * @param method     API 方法名（request / env）
     * @param callbackId 回调 ID（用于向 JS 侧回传结果）
     * @param params     JS 侧传入的参数
     */
    @Override
    public void handle(String method, String callbackId, JSONObject params) {
        // Unknown method names are answered with E_METHOD_NOT_FOUND instead of being ignored.
        switch (method) {
            case "request":
                handleRequest(callbackId, params);
                break;
            case "env":
                handleEnv(callbackId, params);
                break;
            default:
                JsbDispatcher.sendError(callbackId, "E_METHOD_NOT_FOUND", "network has no method: " + method);
                break;
        }
    }

    /**
     * 处理 network.request 调用
     * 参数：{ scope, name, version, request, auth }
     *
     * <p>{@code auth:true} 时先经 {@link LoginPreflight} 做登录检查，登录完成后再发请求；
     * 用户取消登录则返回 E_LOGIN_CANCELLED，不发请求。
     *
     * <p>成功时，响应若为 JSON 对象则直接回传，否则包成 {@code { "value": ... }}。
     *
     * <p>失败回调 JS 的错误格式：
     * <pre>
     * errno = "WDNetwork(errCode)"
     * desc  = errMsg
     * </pre>
     */
    private void handleRequest(String callbackId, JSONObject params) {
        // 解析基础参数
        final String scope = params.optString("scope", "");
        final String name = params.optString("name", "");
        final String version = params.optString("version", "");
        // A missing or non-object request falls back to an empty object, which becomes an empty
        // request map.
        JSONObject request = params.optJSONObject("request");
        if (request == null) {
            request = new JSONObject();
        }
        // The value is copied into a final local because the anonymous continuation below captures
        // it.
        final JSONObject finalRequest = request;
        // auth defaults to false, so a request skips the login check unless JS asks for it.
        boolean auth = params.optBoolean("auth", false);

        // 参数校验
        if (scope.isEmpty() || name.isEmpty() || version.isEmpty()) {
            JsbDispatcher.sendError(callbackId, "E_INVALID_PARAMS", "scope/name/version are required");
            return;
        }

        try {
            // 登录检查通过（或无需登录）后再发起请求
            LoginPreflight.ensureReady(auth, context, new LoginPreflight.Continuation() {
                @Override
                public void onReady() {
                    executeRequest(callbackId, scope, name, version, finalRequest);
                }

                @Override
                public void onCancel() {
                    // 用户取消登录：向 JS 侧返回错误，不发请求
                    JsbDispatcher.sendError(callbackId, "E_LOGIN_CANCELLED", "login cancelled");
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown during the preflight call arrive here; exceptions inside
            // executeRequest are caught in that method.
            Log.e(TAG, "network.request login preflight exception", e);
            JsbDispatcher.sendError(callbackId, "E_HANDLER_THROW", e.getMessage());
        }
    }

    /**
     * 发起 Thor HTTP 请求。
     */
    private void executeRequest(final String callbackId, String scope, String name, String version, JSONObject request) {
        // The request body is converted first, so a JSONException from conversion is caught below
        // and reported as E_HANDLER_THROW before Thor is called.
        try {
            // 将 JSONObject 转为 Map
            Map<String, Object> requestMap = jsonObjectToMap(request);

            ThorBuilder builder = ThorBuilder.newThorBuilder()
                    .setCallbackOnUI(true)
                    .setScope(scope)
                    .setName(name)
                    .setVersion(version);

            builder.setRequest(requestMap);

            ThorManager.getInstance().executeAPIAsync(builder, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Object response) {
                    // The response object is cast to String and then parsed as JSON in
                    // handleSuccessResponse.
                    handleSuccessResponse(thorStatus, (String) response);
                }

                /**
                 * 成功回调：将响应按 JSON 值解析，JSON 对象直接回传，其他值包成 {@code { "value": ... }}。
                 */
                public void handleSuccessResponse(ThorStatus thorStatus, String response) {
                    try {
                        // Examples: '{"a":1}' is sent as is, '42' becomes {"value":42}, and an
                        // empty or blank body becomes {"value":null}. Malformed JSON such as an
                        // unclosed object raises JSONException and is reported as E_HANDLER_THROW.
                        Object value = parseJsonValue(response);
                        if (value instanceof JSONObject) {
                            JsbDispatcher.sendSuccess(callbackId, (JSONObject) value);
                        } else {
                            JSONObject wrapped = new JSONObject();
                            wrapped.put("value", value);
                            JsbDispatcher.sendSuccess(callbackId, wrapped);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "network.request onSuccess parse error", e);
                        JsbDispatcher.sendError(callbackId, "E_HANDLER_THROW", "parse response error: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(ThorException exception) {
                    // 错误格式：errno = "WDNetwork(errCode)"
                    String errno = "WDNetwork(" +exception.getCode() + ")";
                    // Example: a failure with code 5 is reported with errno "WDNetwork(5)" and the
                    // exception message as desc.
                    JsbDispatcher.sendError(callbackId, errno, exception.getMessage());
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "network.request exception", e);
            JsbDispatcher.sendError(callbackId, "E_HANDLER_THROW", e.getMessage());
        }
    }

    /**
     * 处理 network.env 调用
     * 返回 EnvController 当前环境枚举的序号
     */
    private void handleEnv(String callbackId, JSONObject params) {
        try {
            // The ordinal follows the enum's declaration order, so reordering that enum changes
            // the numbers JS sees. A failure reading the environment is reported as
            // E_HANDLER_THROW.
            int envOrdinal = EnvController.getInstance().getCurrentEnv().ordinal();

            JSONObject result = new JSONObject();
            result.put("env", envOrdinal);
            JsbDispatcher.sendSuccess(callbackId, result);
        } catch (Exception e) {
            Log.e(TAG, "network.env exception", e);
            JsbDispatcher.sendError(callbackId, "E_HANDLER_THROW", e.getMessage());
        }
    }

    /**
     * 将 JSONObject 转为 Map<String, Object>（用于 Thor 请求参数），跳过空对象、空数组和 null 值
     */
    private Map<String, Object> jsonObjectToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // The emptiness test runs before conversion. So {"a":{}} drops a, while
            // {"a":{"x":null}} keeps a as an empty map, because its inner null is removed only
            // inside the recursive call.
            if (value instanceof JSONObject && ((JSONObject) value).length() == 0) {
                continue;
            }
            if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            } else if (value instanceof JSONArray && ((JSONArray) value).length() == 0) {
                continue;
            } else if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            }
            // A JSON null arrives as JSONObject.NULL rather than Java null, so both are checked.
            // Example: {"c":null,"d":[1]} becomes {d=[1]}.
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * JSONArray 转为 List
     */
    private List<Object> jsonArrayToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        // Array elements are not filtered for emptiness the way object members are: empty nested
        // objects and arrays are converted and kept, and the order of elements is preserved.
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            } else if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            }
            if (value == null) {
                continue;
            }
            list.add(value);
        }
        return list;
    }

    /**
     * 将 Thor 返回的字符串按 JSON 值（含基础类型）解析；空串返回 {@link JSONObject#NULL}，
     * 非法 JSON 抛出 {@link JSONException}。
     */
    private Object parseJsonValue(String response) throws JSONException {
        // A null or whitespace-only body counts as empty and maps to JSONObject.NULL instead of
        // raising an error.
        if (response == null || response.trim().isEmpty()) {
            return JSONObject.NULL;
        }

        Object value = new JSONTokener(response).nextValue();
        // Java null is also mapped to JSONObject.NULL, so callers only ever see JSONObject.NULL
        // for an absent value.
        return value == null ? JSONObject.NULL : value;
    }
}
