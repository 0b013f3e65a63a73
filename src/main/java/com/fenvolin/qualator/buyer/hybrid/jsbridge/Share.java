/*
 * Forwards the page's share options to a WDBWebView and reports success or error back to
 * JavaScript; any other WebView type gets an error.
 */
package com.fenvolin.qualator.buyer.hybrid.jsbridge;

import android.webkit.WebView;

import com.fenvolin.jsbridge.IInject;
import com.fenvolin.jsbridge.JsCallback;
import com.fenvolin.qualator.buyer.hybrid.WDBWebView;

import org.json.JSONObject;

/**
 * 分享相关
 */
public class Share implements IInject {


    public static void showOption(WebView webView, JSONObject data, JsCallback jsCallback) {
        boolean success = true;
        JSONObject result = new JSONObject();
        // success turns false if the view is not a WDBWebView or if showOption throws.
        if(webView instanceof WDBWebView){
            try {
                ((WDBWebView)webView).showOption(data);
                try {
                    result.putOpt("result", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }else{
            success = false;
        }
        try {
            // This overwrites the 0 set above, so JS sees result 1 in every case and must read the
            // outcome from the success flag and the message.
            result.putOpt("result", 1);//固定传入1
            jsCallback.invoke(success, success ? "SUCCESS" : "ERROR", result);
        } catch (JsCallback.JsCallbackException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
