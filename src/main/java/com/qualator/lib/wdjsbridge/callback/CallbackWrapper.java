package com.qualator.lib.wdjsbridge.callback;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IExtCallback;

import org.json.JSONObject;

/**
 * Wraps the callback of one call so every plugin may treat it as an IExtCallback; extended
 * answers fall back to the plain ones when the wrapped callback has no extended form.
 */
public class CallbackWrapper implements IExtCallback {
    private final ICallback callback;

    public CallbackWrapper(ICallback callback) {
        this.callback = callback;
    }

    public ICallback getCallback() {
        return callback;
    }

    @Override
    public void onSuccess(JSONObject result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onFail(String message) {
        if (callback != null) {
            callback.onFail(message);
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onFail(JSONObject result, String message) {
        if (callback instanceof IExtCallback) {
            ((IExtCallback) callback).onFail(result, message);
        } else {
            onFail(message);
        }
    }

    @Override
    public void onNoReadWhiteAccess(JSONObject result, String message) {
        if (callback instanceof IExtCallback) {
            ((IExtCallback) callback).onNoReadWhiteAccess(result, message);
        } else {
            onFail(message);
        }
    }
}
