/*
 * Exposes one bridge call, module SybeZa with identifier hidden, that hides or shows the
 * TrickBaseWebView passed to the constructor and then reports success to the caller.
 */
package com.jalnelix.android.lib.sybeza.plugin;

import com.jalnelix.android.lib.sybeza.view.TrickBaseWebView;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Plugin for the bridge module "SybeZa" with the single identifier "hidden"; it shows or hides
 * the web view it was built with.
 */
public class SybeZaJsPlugin implements IPlugin {
    private TrickBaseWebView mWebView;

    public SybeZaJsPlugin(TrickBaseWebView webView){
        mWebView = webView;
    }

    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<>();
        list.add("hidden");
        return list;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        // A null view fails the call through onFail and changes nothing.
        TrickBaseWebView trickWebView = mWebView;
        if (trickWebView == null) {
            callback.onFail("the WebView is null");
            return;
        }
        // Hidden only when params are null or isHidden is true, the string true, or the number 1:
        // {"isHidden":1} hides, while {} shows the view because both opt lookups fall back to
        // false and 0.
        boolean hidden = true;
        if (null != params) {
            try{
                hidden = params.optBoolean("isHidden") || (params.optInt("isHidden") == 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (hidden) { // 默认隐藏
            trickWebView.hide();
        } else {
            trickWebView.display();
        }
        // Success is reported even when display() leaves the view invisible because its enable bit
        // is not set.
        callback.onSuccess(null);
    }

    @Override
    public String module() {
        return "SybeZa";
    }
}
