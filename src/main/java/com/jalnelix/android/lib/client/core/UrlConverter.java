package com.jalnelix.android.lib.client.core;

import java.io.IOException;

/**
 * Rewrites a request URL; returning null blocks the request.
 */
public interface UrlConverter {
    String convert(String originUrl) throws IOException;
}
