/*
 * Turns a JSON message from the ad page into an AdJsBridgeProtocol and routes it by its action
 * field to one of two handlers, which reply through the given AdJsCallback. A reply is a
 * "javascript:name(result)" URL built from the callback name in the message and handed to the
 * callback's loadUrl. A message that fails to parse is dropped, as is one whose action matches no
 * case. An exception inside a handler is caught, and only its stack trace is printed.
 */
package com.jalnelix.android.wdb.webview.ad;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.webview.plugin.common.StatusBarHeightPlugin;

import org.json.JSONException;

public class AdJsBridgeDispatcher {


    /**
     * Parsing uses fastjson. Any parse exception leaves protocol null, so the method returns
     * without replying.
     */
    public static void dispatch(String data, AdJsCallback jsCallback) {
        AdJsBridgeProtocol protocol = null;
        try {
            protocol = JSONObject.parseObject(data, AdJsBridgeProtocol.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (protocol == null) {
            return;
        }

        // Only "getStateHeight" and "closeSelf" are handled. There is no default case, so any
        // other action falls through and nothing happens.
        switch (protocol.action) {
            case "getStateHeight":
                // 获取状态栏高度等
                try {
                    handleGetStateHeight(protocol,jsCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "closeSelf":
                try {
                    handleCloseSelf(protocol, jsCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }


    /**
     * Builds a JSON string with the status bar height and the bottom home-bar height, both
     * converted from pixels to dp, and "1" or "0" for a concave screen. It wraps the string with
     * buildSuccessJson. If the message carried no callback name, no reply is sent.
     */
    private static void handleGetStateHeight(AdJsBridgeProtocol protocol, AdJsCallback jsCallback) {
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("statusBarHeight", AppUtil.DensityUtil.px2dip(AppUtil.getAppContext(), WDBStatusBarUtils.getStatusBarHeight(AppUtil.getAppContext())));
            object.put("homeBarHeight", AppUtil.DensityUtil.px2dip(AppUtil.getAppContext(), StatusBarHeightPlugin.getBottomStatusHeight(AppUtil.getAppContext())));
            object.put("isConcaveScreen", StatusBarHeightPlugin.isConcaveScreen(AppUtil.getAppContext()) ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(protocol.getCallBack())) {
            callJs(jsCallback, protocol.getCallBack(), AdJsBridgeResult.buildSuccessJson(object.toString()).toString());
        }
    }

    /**
     * The reply goes out before onFinishRequested, so the page's callback is requested first. An
     * empty callback name skips only the reply; the finish request still happens.
     */
    private static void handleCloseSelf(AdJsBridgeProtocol protocol, AdJsCallback callback) {
        if (!TextUtils.isEmpty(protocol.getCallBack())) {
            callJs(callback, protocol.getCallBack(), AdJsBridgeResult.buildSuccessJson("").toString());
        }
        callback.onFinishRequested();
    }

    /**
     * call js function
     *
     * @param window   callback that loads the script into the page
     * @param callback function name in js scope
     * @param result   argument passed to the js function
     * @return always true
     */
    private static boolean callJs(AdJsCallback window, String callback, String result) {
        // The result is inserted as a raw JS expression, not quoted. For callback "cb" and result
        // {"a":1} the URL is javascript:cb({"a":1});.
        window.loadUrl(String.format("javascript:%s(%s);", callback, result));
        return true;
    }
}
