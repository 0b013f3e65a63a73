package com.qualator.lib.wdjsbridge.plugin;

import android.content.Context;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page listens for its web view going to the foreground or background by calling
 * webviewLifeCycleChange once; each change is then answered with {"state": "foreground"|"background"|"destroy"},
 * the last one ending the listening.
 */
public class WebLifeCycleChangePlugin extends AbsPlugin<ICallback> {
    private ICallback mCallback;

    public WebLifeCycleChangePlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("webviewLifeCycleChange");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject param, ICallback callback) {
        mCallback = callback;
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }

    public void onWebForeground() {
        notifyState("foreground");
    }

    public void onWebBackground() {
        notifyState("background");
    }

    public void onWebDestroy() {
        notifyState("destroy");
        mCallback = null;
    }

    private void notifyState(String state) {
        if (mCallback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("state", state);
        } catch (JSONException e) {
            return;
        }
        mCallback.onSuccess(result);
    }
}
