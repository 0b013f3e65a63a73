/*
 * Weex module exposing one UI-thread JS method that forwards a plugin and method call to
 * WDBJSBridge. The bridge is created on the first call from the application context and reused
 * afterwards. The parameter map becomes an org.json object. A success result is re-parsed into a
 * fastjson object for the Weex success callback, a failure passes its description string to the
 * fail callback, and a cancel invokes neither.
 */
package com.fenvolin.qualator.buyer.weex.module;

import com.fenvolin.Globals;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.HashMap;

import org.json.JSONObject;

public class WDBJsbridgeModule extends WXModule {

    /**
     * Created lazily on the first call and kept for every later call.
     */
    private  WDBJSBridge wdbjsBridge ;

    /**
     * 桥接方式调用桥接方法
     *
     * @param plugin
     * @param method
     * @param jsonParams
     * @param successCallback
     * @param failCallback
     */
    @JSMethod(uiThread = true)
    public void callBridgeMethod(String plugin, String method, HashMap jsonParams, final JSCallback successCallback,
                                 final JSCallback failCallback) {
        if (wdbjsBridge == null){
            wdbjsBridge = WDBJSBridge.create(Globals.getApplication());
        }
        JSONObject params = new JSONObject(jsonParams);
        wdbjsBridge.callPlugin(plugin, method, params, new ICallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (successCallback != null) {
                    // Bridge results are org.json objects, so each one is serialized to a string
                    // and parsed again as fastjson before being handed to the Weex callback.
                    com.alibaba.fastjson.JSONObject param = com.alibaba.fastjson.JSONObject.parseObject(result.toString());
                    successCallback.invoke(param);
                }
            }

            @Override
            public void onFail(String errorDes) {
                if (failCallback != null) {
                    failCallback.invoke(errorDes);
                }
            }

            // A cancel reaches neither JS callback.
            public void onCancel() {

            }
        });
    }
}
