package com.jalnelix.android.lib.client.core;

import com.jalnelix.android.lib.client.core.cancellable.Cancellable;

import java.util.Map;

/**
 * One HTTP request: URL, method, headers (names match case-insensitively), optional body and
 * timeouts. Cancelling it marks it and stops the connection that carries it, if one is open.
 */
public class Request implements Cancellable {

    private String url;
    private String method = "GET";
    private final Map<String, String> headers = HeaderMapFactory.create();
    private RequestBody body;
    private String tag;
    private int connectTimeout = HttpClient.TIMEOUT;
    private int readTimeout = HttpClient.TIMEOUT;
    private String clientIdentity;
    private volatile boolean canceled;
    private volatile Cancellable cancellableDelegate;

    /**
     * The URL is set later with setUrl.
     */
    public Request() {
    }

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method == null ? "GET" : method.toUpperCase();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers.clear();
        if (headers != null) {
            putHeaders(headers);
        }
    }

    public void putHeaders(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            putHeader(entry.getKey(), entry.getValue());
        }
    }

    public void putHeader(String name, String value) {
        if (name == null || value == null) {
            return;
        }
        headers.put(name, value);
    }

    public String getHeader(String name) {
        return name == null ? null : headers.get(name);
    }

    public void removeHeader(String name) {
        if (name != null) {
            headers.remove(name);
        }
    }

    public RequestBody getBody() {
        return body;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public String getClientIdentity() {
        return clientIdentity;
    }

    public void setClientIdentity(String clientIdentity) {
        this.clientIdentity = clientIdentity;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Makes a cancelled request usable again, for a retry.
     */
    public void resetCancel() {
        canceled = false;
        cancellableDelegate = null;
    }

    public void setCancellableDelegate(Cancellable cancellableDelegate) {
        this.cancellableDelegate = cancellableDelegate;
        if (canceled && cancellableDelegate != null) {
            cancellableDelegate.cancel();
        }
    }

    @Override
    public boolean cancel() {
        canceled = true;
        Cancellable delegate = cancellableDelegate;
        if (delegate != null) {
            try {
                return delegate.cancel();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "Request{" + method + " " + url + ", tag=" + tag + "}";
    }
}
