package com.qualator.lib.wdjsbridge.interfaces;

import org.json.JSONObject;

/**
 * Answer of a plugin to one bridge call.
 */
public interface ICallback {
    void onSuccess(JSONObject result);

    void onFail(String message);

    void onCancel();
}
