package com.qualator.lib.wdjsbridge.interfaces;

import org.json.JSONObject;

/**
 * Callback that can fail with a result body, and report a page that may not read the data.
 */
public interface IExtCallback extends ICallback {
    void onFail(JSONObject result, String message);

    void onNoReadWhiteAccess(JSONObject result, String message);
}
