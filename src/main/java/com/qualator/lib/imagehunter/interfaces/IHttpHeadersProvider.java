package com.qualator.lib.imagehunter.interfaces;

import java.util.Map;

/**
 * Supplies the HTTP headers an image request to the given URL carries.
 */
public interface IHttpHeadersProvider {
    Map<String, String> getHeaders(String url);
}
