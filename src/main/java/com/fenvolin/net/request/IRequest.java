/*
 * Declares what the network layer needs from a request: URL, method code (GET is 0, POST is 1),
 * headers, body with its content type, timeout, retry policy, priority, monitoring parameters, and
 * a sequence number and unique code that identify it.
 */
package com.fenvolin.net.request;

import com.fenvolin.net.IRetryPolicy;

import java.util.Map;

import org.apache.http.HttpEntity;

public interface IRequest {

    public interface Method {
        public static final int GET = 0;
        public static final int POST = 1;
    }

    public String getTag();

    public String getMonitorParams(String key);

    public void putMonitorParams(String key, String value);

    public int getPrior();

    public void setPrior(int prior);

    public String getUniqueCode();

    public IRetryPolicy getRetryPolicy();

    public String getUrl();

    public void setUrl(String url);

    /**
     * Returns one of the Method codes, not an HTTP verb string.
     */
    public int getMethod();

    public Map<String, String> getHeaders();

    public void addHeader(String name, String value);

    public int getTimeout();

    public String getBodyContentType();

    public HttpEntity getBody();

    public int getSequence();

    public boolean isBackgroudRequest();

}
