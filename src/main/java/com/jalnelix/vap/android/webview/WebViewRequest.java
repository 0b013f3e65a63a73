package com.jalnelix.vap.android.webview;

import java.util.Map;

/**
 * A gateway API opened in a web page: the API's URL and the query parameters (context, request
 * and any extra ones) that the page is loaded with.
 */
public class WebViewRequest {
    private final String url;
    private final Map<String, String> params;

    public WebViewRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
