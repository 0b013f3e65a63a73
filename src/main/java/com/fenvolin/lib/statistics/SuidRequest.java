package com.fenvolin.lib.statistics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The request for a server-made device id (suid): a URL, form params and a method (0 GET,
 * 1 POST). Sent by {@link com.fenvolin.lib.statistics.util.ByteCipher}.
 */
public class SuidRequest {

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    private final Context mContext;
    private final String mUrl;
    private Map<String, String> mParams = new HashMap<String, String>();
    private final Map<String, String> mHeaders = new HashMap<String, String>();
    private int mMethod = METHOD_GET;

    public SuidRequest(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    public Context getContext() {
        return mContext;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setParams(Map<String, String> params) {
        mParams = params == null ? new HashMap<String, String>() : params;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public int getMethod() {
        return mMethod;
    }

    public void setMethod(int method) {
        mMethod = method;
    }
}
