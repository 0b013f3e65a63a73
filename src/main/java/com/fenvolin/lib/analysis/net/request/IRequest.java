package com.fenvolin.lib.analysis.net.request;

import com.fenvolin.lib.analysis.net.IRetryPolicy;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Everything a transport needs to send one HTTP request. Method 0 is GET and 1 is POST.
 */
public interface IRequest {

    String getUrl();

    void setUrl(String url);

    int getMethod();

    Map<String, String> getHeaders();

    void addHeader(String key, String value);

    void addHeaders(Map<String, String> headers);

    Map<String, String> getParams();

    void addParam(String key, String value);

    void addParams(Map<String, String> params);

    /** The POST body, or null when nothing is sent. */
    HttpEntity getBody();

    String getBodyContentType();

    String getParamsEncoding();

    IRetryPolicy getRetryPolicy();

    void setRetryPolicy(IRetryPolicy retryPolicy);

    /** Connect and read timeout in milliseconds. */
    int getTimeout();

    /** Process-wide increasing number; among equal priorities the lower one runs first. */
    int getSequence();

    /** Groups requests for cancelling, normally derived from the calling context. */
    String getTag();

    /** Higher runs first. */
    int getPrior();

    void setPrior(int prior);

    /** Requests with the same code are merged while one of them is running. */
    String getUniqueCode();

    void putMonitorParams(String key, String value);

    String getMonitorParams(String key);

    boolean isBackgroudRequest();
}
