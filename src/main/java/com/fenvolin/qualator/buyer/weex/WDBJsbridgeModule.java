package com.fenvolin.qualator.buyer.weex;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.hybrid.bridge.plugin.BuyerPlugin;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Lets Weex call a named method on a BuyerPlugin through a JSBridge, and hands the result back to
 * the Weex success or fail callback.
 */
public class WDBJsbridgeModule extends WXModule {

    private JSBridge jsBridge;

    @JSMethod(uiThread = true)
    public void callBridgeMethod(String pluginName, String method, HashMap data, final JSCallback successCallback, final JSCallback failCallback) {
        if(jsBridge == null) {
            // The bridge is built on the first call and reused for later calls on this module
            // instance.
            jsBridge = JSBridge.create(Globals.getApplication()).addPlugin(new BuyerPlugin(Globals.getApplication(), null));
        }

        // The Weex map is converted to an org.json object for the bridge.
        JSONObject paramsJsonObj = new JSONObject(data);
        jsBridge.callPlugin(pluginName, method, paramsJsonObj, new ICallback() {

            @Override
            public void onSuccess(JSONObject object) {
                if(successCallback != null) {
                    // The org.json result is turned into a fastjson object through its string form
                    // before it is passed to Weex.
                    com.alibaba.fastjson.JSONObject resultJson = com.alibaba.fastjson.JSONObject.parseObject(object.toString());
                    successCallback.invoke(resultJson);
                }
            }

            @Override
            public void onFail(String error) {
                if(failCallback != null) {
                    failCallback.invoke(error);
                }
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });
    }
}
