package com.fenvolin.videolib.upload.netcore;

import org.json.JSONObject;

/**
 * The upload server's answer: its result, or the failing code.
 */
public interface INetCallback {

    void onSuccess(JSONObject result);

    void onFail(int code, Exception exception);
}
