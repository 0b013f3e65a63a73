package com.qualator.lib.jsbridge.interfaces;

import org.json.JSONObject;

/**
 * Answer of H5 to a call() made from this side; loadUrl runs the request script in the page.
 */
public interface IResultHandler {
    void handleResult(JSONObject result);

    void handleError(int code, String reason);

    void loadUrl(String url);
}
