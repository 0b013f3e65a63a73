package com.jalnelix.android.lib.client.core;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

/**
 * One HTTP response: status, headers (names match case-insensitively), body and the request that
 * produced it.
 */
public class Response implements Closeable {

    private int statusCode;
    private String statusMessage;
    private final Map<String, String> headers = HeaderMapFactory.create();
    private ResponseBody body;
    private Request request;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Adds the given headers to those already set (such as the client identity).
     */
    public void setHeaders(Map<String, String> headers) {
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

    public ResponseBody getBody() {
        return body;
    }

    public void setBody(ResponseBody body) {
        this.body = body;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * Closes the body; a failure to close is only printed.
     */
    @Override
    public void close() {
        if (body != null) {
            try {
                body.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return "Response{" + statusCode + " " + statusMessage + ", request=" + request + "}";
    }
}
