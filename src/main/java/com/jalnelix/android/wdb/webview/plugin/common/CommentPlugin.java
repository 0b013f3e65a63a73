/*
 * Bridges three JS calls to native pages and reports each page's result back to the web side.
 * handle stores the caller's callback in one field and dispatches by identifier to a method that
 * builds a route URL and starts the page with its own request code. onActivityResult later maps
 * that code to handleResult, which reads the "arg_flutter_result" extra and answers through
 * invokeCallback with a {code, result} object. Since there is only one callback field, a second
 * call made before the first page returns replaces the callback, and the earlier page's result
 * then reaches the newer caller.
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.webview.plugin.BaseActivityPlugin;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * - invokeCommentForCallback 发布评论
 * - invokeCommentListForCallback 评论列表
 * - invokeNativeRouter 通用 native path router，使用 wdb router 打开，自动处理转发参数
 */
@JSBridgeInject
public class CommentPlugin extends BaseActivityPlugin implements IActivityPlugin {

    /**
     * Request codes passed to RouteUtils.route and matched again in onActivityResult to tell which
     * page returned, so they must stay distinct from each other; QrCodePlugin uses 5001.
     */
    private static final int REQUEST_COMMENT_SEND = 6001;
    private static final int REQUEST_COMMENT_LIST = 6002;
    private static final int REQUEST_NATIVE_ROUTER = 6003;

    /**
     * Callback of the latest handle call, read when a page result arrives.
     */
    private ICallback callback;

    public CommentPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        // These strings must match the ones compared in handle; an identifier listed here but not
        // matched there would be accepted and then ignored.
        List<String> ids = new ArrayList<>();
        ids.add("invokeCommentForCallback");
        ids.add("invokeCommentListForCallback");
        ids.add("invokeNativeRouter");
        return ids;
    }

    @Override
    public void handle(String identifier, JSONObject data, ICallback callback) {
        // Stored before dispatch so that both the immediate onFail paths below and the later
        // onActivityResult answer this caller.
        this.callback = callback;
        if ("invokeCommentForCallback".equals(identifier)) {
            openCommentSend(data);
        } else if ("invokeCommentListForCallback".equals(identifier)) {
            openCommentList(data);
        } else if ("invokeNativeRouter".equals(identifier)) {
            openNativeRouter(data);
        }
    }

    // code: 0 成功，-1 失败
    private void handleResult(int resultCode, Intent data, boolean isListResult) {
        // resultJson stays empty and is sent as the result of every failure answer; a non-OK
        // result code or a missing Intent fails before the extra is read.
        JSONObject resultJson = new JSONObject();
        if (resultCode != Activity.RESULT_OK) {
            invokeCallback(-1, resultJson);
            return;
        }
        if (data == null) {
            invokeCallback(-1, resultJson);
            return;
        }
        // A Map extra is accepted for all three request codes; List and other objects are accepted
        // only when isListResult is true, which onActivityResult passes for the native router
        // alone.
        Serializable result = data.getSerializableExtra("arg_flutter_result");
        if (result instanceof Map) {
            try {
                // Any exception while converting the map is caught below and reported as code -1.
                invokeCallback(0, mapToJson((Map) result));
            } catch (Exception e) {
                e.printStackTrace();
                invokeCallback(-1, resultJson);
            }
        } else if (isListResult) {
            if (result instanceof List) {
                try {
                    JSONArray array = new JSONArray();
                    // Each element becomes a JSONObject, Maps directly and anything else by
                    // parsing its toString(), so one element such as the string "abc" throws and
                    // the whole list is reported as -1 rather than partially.
                    List<Object> jsonArray = (List<Object>) result;
                    for (Object map : jsonArray) {
                        if (map instanceof Map) {
                            array.put(new JSONObject((Map) map));
                        } else {
                            array.put(new JSONObject(map.toString()));
                        }
                    }
                    invokeCallback(0, array);
                } catch (Exception e) {
                    e.printStackTrace();
                    invokeCallback(-1, resultJson);
                }
            } else if (result instanceof Object) {
                try {
                    invokeCallback(0, new JSONObject(result.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                    invokeCallback(-1, resultJson);
                }
            } else {
                invokeCallback(-1, resultJson);
            }
        } else {
            invokeCallback(-1, resultJson);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this plugin's three request codes are handled; other codes are ignored and leave
        // the stored callback unanswered.
        if (requestCode == REQUEST_COMMENT_SEND) {
            handleResult(resultCode, data, false);
        } else if (requestCode == REQUEST_COMMENT_LIST) {
            handleResult(resultCode, data, false);
        } else if (requestCode == REQUEST_NATIVE_ROUTER) {
            handleResult(resultCode, data, true);
        }
    }

    /**
     * 打开发布评论页面
     */
    private void openCommentSend(JSONObject args) {
        // optString gives "" for a missing key, so placeholder is always present in the route
        // params.
        String placeholder = args.optString("placeholder", "");
        Map<String, String> params = new HashMap<>(3);
        try {
            // Every top-level argument is forwarded as its string form, with nested objects or
            // arrays as JSON text; an exception stops the copy midway, but the page still opens
            // with the entries already copied.
            Iterator<String> iterator = args.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                params.put(key, args.get(key).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Put after the copy loop so these three override any same-named JS arguments.
        params.put("placeholder", placeholder);
        params.put("transparent", "1");
        params.put("transitionType", "3");
        String url = RouteUtils.getRouteURL("dynamic/comment_send", params);
        RouteUtils.route(getActivity(), url, REQUEST_COMMENT_SEND);
    }

    /**
     * 打开评论列表页
     */
    private void openCommentList(JSONObject args) {
        String feedId = args.optString("feedId", "");
        String authorId = args.optString("authorId", "");
        String circleId = args.optString("circleId", "");
        // feedId is the only required field, while circleId and authorId may be empty strings;
        // this failure goes through onFail rather than the {code: -1} shape used for page results.
        if (TextUtils.isEmpty(feedId)) {
            if (callback != null) {
                callback.onFail("feedId is empty");
            }
            return;
        }
        Map<String, String> params = new HashMap<>(5);
        params.put("circleId", circleId);
        params.put("feedId", feedId);
        params.put("authorId", authorId);
        params.put("transparent", "1");
        params.put("transitionType", "3");

        String url = RouteUtils.getRouteURL("dynamic/feed_comment_list", params);
        RouteUtils.route(getActivity(), url, REQUEST_COMMENT_LIST);
    }

    private void openNativeRouter(JSONObject args) {
        if (args == null) {
            if (callback != null) {
                callback.onFail("param is null");
            }
            return;
        }
        String url = args.optString("url", "");
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFail("url is empty");
            }
            return;
        }
        // url is removed so the loop below does not append it as a query parameter; this changes
        // the caller's JSONObject.
        args.remove("url");
        Map<String, String> params = new HashMap<>(5);
        Iterator<String> iterator = args.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                // Arrays, objects and strings are passed as their text, so strings are not wrapped
                // in quotes; other values go through fastjson, so 3 becomes "3" and true becomes
                // "true".
                Object value = args.get(key);
                if (value instanceof JSONArray) {
                    params.put(key, ((JSONArray) value).toString());
                    continue;
                } else if (value instanceof JSONObject) {
                    params.put(key, ((JSONObject) value).toString());
                    continue;
                } else if (value instanceof String) {
                    params.put(key, value.toString());
                    continue;
                }
                params.put(key, JSON.toJSONString(value));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Parameters are added to any existing query: for url "a/b?x=1" the separator is "&", for
        // "a/b" it is "?"; with no parameters the url is used unchanged.
        String targetURL = params.size() > 0 ? url + (url.contains("?") ? "&" : "?") + RouteUtils.map2Pair(params) : url;
        RouteUtils.route(getActivity(), targetURL, REQUEST_NATIVE_ROUTER);
    }

    /**
     * Wraps the result as {"code": code, "result": result} and sends it by onSuccess; if building
     * it throws, onFail gets an empty message. The keyboard is hidden after either path, but not
     * when no callback is set.
     */
    private void invokeCallback(int code, JSONObject result) {
        if (callback == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("result", result);
            if (callback != null) {
                callback.onSuccess(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail("");
            }
        }
        hideKeyboard();
    }

    /**
     * Same envelope as the JSONObject overload, used for the arrays built from list results in
     * handleResult.
     */
    private void invokeCallback(int code, JSONArray result) {
        if (callback == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("result", result);
            if (callback != null) {
                callback.onSuccess(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail("");
            }
        }
        hideKeyboard();
    }

    /**
     * Reflectively calls hideSoftInput on the InputMethodManager's internal service with its
     * client; if a field, class or method is missing or the call throws, it falls back to
     * hideSoftInputFromWindow with the activity's decor view token. If the service field holds
     * null, neither path runs.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            Field mService = imm.getClass().getDeclaredField("mService");
            mService.setAccessible(true);
            Object mServiceObj = mService.get(imm);

            Field mClient = imm.getClass().getDeclaredField("mClient");
            mClient.setAccessible(true);
            Object mClientObj = mClient.get(imm);

            if (mServiceObj != null) {
                Method hideSoftInput = mServiceObj.getClass().getDeclaredMethod("hideSoftInput",
                        Class.forName("com.android.internal.view.IInputMethodClient"), int.class, ResultReceiver.class);
                hideSoftInput.setAccessible(true);
                hideSoftInput.invoke(mServiceObj, mClientObj, 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 将Map转换为JSONObject
     */
    private JSONObject mapToJson(Map<String, String> map) throws Exception {
        // Null or empty maps give an empty object; any exception from put propagates to
        // handleResult, which reports -1.
        if (map == null || map.size() == 0) {
            return new JSONObject();
        }
        JSONObject json = new JSONObject();
        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json;
    }

    @Override
    public String module() {
        // Same module string that QrCodePlugin and ShowModalPlugin return.
        return "WDJSBridge";
    }
}
