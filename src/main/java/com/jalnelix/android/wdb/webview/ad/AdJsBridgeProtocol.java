package com.jalnelix.android.wdb.webview.ad;

/**
 * One message an ad page sends to window.WdAdJSInterface.call: {"action": ..., "callBack": name of
 * the page function that takes the answer, "params": {...}}.
 */
public class AdJsBridgeProtocol {
    public String action = "";
    public String callBack;
    public String params;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action == null ? "" : action;
    }

    public String getCallBack() {
        return callBack;
    }

    public void setCallBack(String callBack) {
        this.callBack = callBack;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
