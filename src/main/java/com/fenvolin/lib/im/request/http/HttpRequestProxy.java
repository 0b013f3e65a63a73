package com.fenvolin.lib.im.request.http;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个待发的 HTTP 请求：thor 请求的 scope、name、version 放在 extraInfo 里，普通请求用 url
 */
public class HttpRequestProxy {

    private String mUrl;
    private final Map<String, Object> mParams = new HashMap<String, Object>();
    private final Map<String, String> mHeaders = new HashMap<String, String>();
    private final Bundle mExtraInfo = new Bundle();
    private boolean mCustomOfflineSend;

    public HttpRequestProxy() {
    }

    public HttpRequestProxy(String url) {
        mUrl = url;
    }

    /**
     * thor 请求
     */
    public static HttpRequestProxy thor(String scope, String name, String version) {
        HttpRequestProxy proxy = new HttpRequestProxy();
        proxy.mExtraInfo.putString("scope", scope);
        proxy.mExtraInfo.putString("name", name);
        proxy.mExtraInfo.putString("version", version);
        return proxy;
    }

    public String getUrl() {
        return mUrl;
    }

    public HttpRequestProxy addParam(String key, Object value) {
        if (key != null && value != null) {
            mParams.put(key, value);
        }
        return this;
    }

    public HttpRequestProxy addParams(Map<String, Object> params) {
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                addParam(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    public HttpRequestProxy addHeader(String key, String value) {
        if (key != null && value != null) {
            mHeaders.put(key, value);
        }
        return this;
    }

    public Map<String, Object> getParamsMap() {
        return mParams;
    }

    public Map<String, String> getHeadersp() {
        return mHeaders;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public HttpRequestProxy setCallbackOnUI(boolean onUI) {
        mExtraInfo.putBoolean("callbackOnUI", onUI);
        return this;
    }

    public boolean getCustomOfflineSend() {
        return mCustomOfflineSend;
    }

    public void setCustomOfflineSend(boolean customOfflineSend) {
        mCustomOfflineSend = customOfflineSend;
    }
}
