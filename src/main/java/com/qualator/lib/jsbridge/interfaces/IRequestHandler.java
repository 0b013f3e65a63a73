package com.qualator.lib.jsbridge.interfaces;

import com.qualator.lib.jsbridge.core.JSBridgeResultHandler;

import org.json.JSONObject;

/**
 * Serves the requests H5 sends; loadUrl runs the answer script in the page.
 */
public interface IRequestHandler {
    boolean isSupportFeature(String module, String identifier);

    void handleRequest(String module, String identifier, JSONObject param, JSBridgeResultHandler resultHandler);

    void loadUrl(String url);
}
