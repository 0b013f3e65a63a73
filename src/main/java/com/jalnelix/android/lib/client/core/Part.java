package com.jalnelix.android.lib.client.core;

import java.util.Map;

/**
 * One part of a multipart body: its own headers and its body.
 */
public final class Part {
    final Map<String, String> headers;
    final RequestBody body;

    Part(Map<String, String> headers, RequestBody body) {
        this.headers = headers;
        this.body = body;
    }

    public Map<String, String> headers() {
        return headers;
    }

    public RequestBody body() {
        return body;
    }
}
