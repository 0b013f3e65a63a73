/*
 * Handles the JS router module against whichever activity the provider returns when a call is
 * made. open appends params as an encoded query string and navigates with Nav, close finishes that
 * activity, and getInitRouterArgs returns the launch params from the second provider. The
 * single-argument constructor wires both providers to VDGameEngineManager; the three-argument one
 * lets callers supply their own. Each call answers through JsbDispatcher with success or a named
 * error code.
 */
package com.cocos.lib.jalnelix.jsb;

import android.app.Activity;
import android.text.TextUtils;

import com.cocos.lib.jalnelix.VDGameEngineManager;
import com.fenvolin.nav.Nav;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Router 模块处理器
 * 封装 open / close / getInitRouterArgs 能力，供 JS 层调用
 *
 * <p>JS 侧参数示例：
 * <pre>
 * router.open({ url: 'native://xxx', params: {} })
 * router.close({})
 * router.getInitRouterArgs({})
 * </pre>
 */
public class RouterHandler implements JsbModuleHandler {

    /**
     * The provider is read on every open or close, so a null activity at call time is reported as
     * E_NO_ACTIVITY instead of causing a failure.
     */
    private final Supplier<Activity> activityProvider;
    private final Supplier<JSONObject> launchParamsProvider;

    public RouterHandler(Activity activity) {
        this(activity,
                () -> VDGameEngineManager.INSTANCE.currentActivity(),
                () -> VDGameEngineManager.INSTANCE.currentLaunchParams());
    }

    public RouterHandler(Activity activity, Supplier<Activity> activityProvider, Supplier<JSONObject> launchParamsProvider) {
        // Only the two providers are stored; neither is read until a router method runs.
        this.activityProvider = activityProvider;
        this.launchParamsProvider = launchParamsProvider;
    }

    /**
     * 处理 JS 侧 router 调用
     *
     * @param method     API 方法名（open / close / getInitRouterArgs）
     * @param callbackId 回调 ID（用于向 JS 侧回传结果）
     * @param params     JS 侧传入的参数
     */
    @Override
    public void handle(String method, String callbackId, JSONObject params) {
        switch (method) {
            case "open":
                handleOpen(callbackId, params);
                break;
            case "close":
                handleClose(callbackId, params);
                break;
            case "getInitRouterArgs":
                handleGetInitRouterArgs(callbackId);
                break;
            default:
                JsbDispatcher.sendError(callbackId, "E_METHOD_NOT_FOUND", "router has no method: " + method);
                break;
        }
    }

    /** router.open：把 params 拼到 url query 后用 Nav 跳转 */
    private void handleOpen(String callbackId, JSONObject params) {
        Activity activity = activityProvider.get();
        if (activity == null) {
            JsbDispatcher.sendError(callbackId, "E_NO_ACTIVITY", "no current game activity");
            return;
        }

        String url = params.optString("url", "");
        JSONObject paramsJson = params.optJSONObject("params");
        if (paramsJson != null) {
            Map<String, String> paramsMap = new HashMap<>();
            Iterator<String> keyIterator = paramsJson.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                // Every value goes through optString, so numbers and booleans become their text;
                // for example, 5 becomes "5".
                paramsMap.put(key, paramsJson.optString(key, ""));
            }

            String paramsPair = map2Pair(paramsMap);
            if (!TextUtils.isEmpty(paramsPair)) {
                url = url + "?" + paramsPair;
            }
        }

        // Nav reports whether the url was routed. A false result produces an error that quotes the
        // full url, including the appended query.
        if (Nav.from(activity).toUri(url)) {
            try {
                JSONObject result = new JSONObject();
                // JS receives {closed:true, result:null} as soon as navigation is started, without
                // waiting for the opened page.
                result.put("closed", true);
                result.put("result", JSONObject.NULL);
                JsbDispatcher.sendSuccess(callbackId, result);
            } catch (JSONException e) {
                JsbDispatcher.sendError(callbackId, "E_HANDLER_THROW", "build result error: " + e.getMessage());
            }
        } else {
            JsbDispatcher.sendError(callbackId, "E_HANDLER_THROW", "route failed: unknown url: " + url);
        }
    }

    /** router.close：关闭当前游戏页 */
    private void handleClose(String callbackId, JSONObject params) {
        Activity activity = activityProvider.get();
        if (activity == null) {
            JsbDispatcher.sendError(callbackId, "E_NO_ACTIVITY", "no current game activity");
            return;
        }
        activity.finish();
        // finish is requested before the reply, and the success reply carries null data.
        JsbDispatcher.sendSuccess(callbackId, null);
    }

    /** router.getInitRouterArgs：透传启动参数 */
    private void handleGetInitRouterArgs(String callbackId) {
        // Whatever the provider returns, including null, is passed straight through as the success
        // data.
        JsbDispatcher.sendSuccess(callbackId, launchParamsProvider.get());
    }

    /** 将参数拼成 key=value&key=value，value 做 URL 编码；编码失败的项跳过 */
    private String map2Pair(Map<String, String> paramsMap) {
        // A null or empty map returns null, which handleOpen treats like an empty string, so no
        // query is appended.
        if (paramsMap == null || paramsMap.size() == 0) {
            return null;
        } else {
            Iterator<Map.Entry<String, String>> entryIterator = paramsMap.entrySet().iterator();
            String pairs = "";

            while (entryIterator.hasNext()) {
                Map.Entry<String, String> entry = entryIterator.next();
                try {
                    // The & separator is added only when earlier pairs exist, so the result never
                    // starts with one. An entry whose encoding throws is left out.
                    String pair = entry.getKey() + "=" + this.encode(entry.getValue());
                    if (!TextUtils.isEmpty(pairs)) {
                        pairs = pairs + "&";
                    }
                    pairs = pairs + pair;
                } catch (Exception e) {
                }
            }

            return pairs;
        }
    }

    private String encode(String s) throws UnsupportedEncodingException {
        String enc = "UTF-8";
        String encResult = URLEncoder.encode(s, enc);
        // URLEncoder encodes spaces as +, so they are rewritten to %20. A literal plus was already
        // encoded as %2B and is unaffected. Example: "a b+c" becomes a%20b%2Bc.
        return encResult.replaceAll("\\+", "%20");
    }
}
