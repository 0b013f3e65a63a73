/*
 * A JSBridge plugin for the "WDJSBridge" module that claims three identifiers. It forwards every
 * call for them, with the identifier and its JSON payload, to one PluginCallback. The ICallback
 * argument is never used, so no reply is sent back to the page.
 */
package com.fenvolin.lib.captcha;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebCodeVerifyPlugin implements IPlugin{

    PluginCallback webVerifyPluginCallBack;

    @Override
    public List<String> identifiers() {
        // A new list is built on every call, so callers may change it freely.
        List<String> dataList = new ArrayList<String>();
        dataList.add("webCode");
        dataList.add("webCodeReady");
        dataList.add("webCodeError");
        return dataList;
    }


    @Override
    public void handle(String identifier,JSONObject data,ICallback callback) {
        // With no callback set, incoming events are silently dropped.
        if(webVerifyPluginCallBack!=null){
            webVerifyPluginCallBack.onPluginEvent(identifier,data);
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }

    public PluginCallback getWebVerifyPluginCallBack() {
        return webVerifyPluginCallBack;
    }

    public void setWebVerifyPluginCallBack(PluginCallback webVerifyPluginCallBack) {
        this.webVerifyPluginCallBack = webVerifyPluginCallBack;
    }

    public interface PluginCallback {
        public void onPluginEvent(String event,JSONObject data);
    }
}
