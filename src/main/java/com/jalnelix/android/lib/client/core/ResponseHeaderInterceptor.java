package com.jalnelix.android.lib.client.core;

import java.util.Map;

/**
 * Sees the headers of a response before it is handed back.
 */
public interface ResponseHeaderInterceptor {
    void intercept(String url, Map<String, String> headers);
}
