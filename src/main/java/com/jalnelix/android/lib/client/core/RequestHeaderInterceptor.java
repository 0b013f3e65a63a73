package com.jalnelix.android.lib.client.core;

import java.util.Map;

/**
 * May change the headers of a request before it is sent.
 */
public interface RequestHeaderInterceptor {
    void intercept(String url, Map<String, String> headers);
}
