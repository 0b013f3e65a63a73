package com.qualator.lib.jsbridge.core;

import android.text.TextUtils;
import android.util.Log;

import com.qualator.lib.jsbridge.interfaces.IRequestHandler;
import com.qualator.lib.wdjsbridge.model.BridgeParam;
import com.qualator.lib.wdjsbridge.model.ParamData;

import org.json.JSONObject;

/**
 * Answers one H5 request: the result and the request's bridge parameters (with its status) go to
 * the page function the request named as its callback. "0" or an empty name asks for no answer.
 */
public class JSBridgeResultHandler {
    private final IRequestHandler mHandler;
    private String mCallback;
    private BridgeParam mBridgeParam;

    public JSBridgeResultHandler(IRequestHandler handler) {
        this.mHandler = handler;
    }

    public JSBridgeResultHandler setCallback(String callback) {
        this.mCallback = callback;
        return this;
    }

    public JSBridgeResultHandler setBridgeParam(BridgeParam bridgeParam) {
        this.mBridgeParam = bridgeParam;
        return this;
    }

    public BridgeParam getBridgeParam() {
        return mBridgeParam;
    }

    public void handle(JSONObject result) {
        if (mHandler == null || !Protocol.hasCallback(mCallback)) {
            return;
        }
        ParamData data = new ParamData();
        data.param = result;
        data.bridgeParam = mBridgeParam;
        data.callback = mCallback;
        try {
            mHandler.loadUrl(Protocol.callbackScript(mCallback, data.toJson()));
        } catch (Exception e) {
            Log.e(JSBridge.TAG, "answer to H5 failed", e);
        }
    }
}
