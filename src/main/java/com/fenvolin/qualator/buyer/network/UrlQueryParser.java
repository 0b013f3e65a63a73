package com.fenvolin.qualator.buyer.network;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the query parameters of a URL.
 */
public final class UrlQueryParser {
    private UrlQueryParser() {
    }

    /**
     * The URL's query parameters, names and values URL-decoded (UTF-8), in their order. A name
     * without "=" maps to ""; when a name repeats, its first value is kept.
     */
    public static Map<String, String> parseQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = url != null ? url.getQuery() : null;
        if (query == null || query.length() == 0) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int index = pair.indexOf('=');
            String name = URLDecoder.decode(index >= 0 ? pair.substring(0, index) : pair, "UTF-8");
            String value = index >= 0 ? URLDecoder.decode(pair.substring(index + 1), "UTF-8") : "";
            if (!params.containsKey(name)) {
                params.put(name, value);
            }
        }
        return params;
    }
}
