/*
 * Runs a share through ShareUtils for the share action and answers JS when the share finishes. The
 * callback is stored in two places: the pendingCallback field and the listener's own unanswered
 * field. Whichever listener method fires first moves its callback back into pendingCallback and
 * clears unanswered. sendResult or the parameter-error branch then delivers that callback and
 * clears the field.
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.content.Context;

import com.jalnelix.android.wdb.webview.plugin.BaseActivityPlugin;
import com.jalnelix.android.wdb.webview.util.ShareUtils;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares content through ShareUtils and reports the result to JS.
 */
@JSBridgeInject
public class SharePlugin extends BaseActivityPlugin {

    private ICallback pendingCallback;

    public SharePlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("share");
        return identifiers;
    }

    @Override
    public void handle(String action, JSONObject params, ICallback callback) {
        if ("share".equals(action)) {
            share(params, callback);
        }
    }

    /**
     * Kicks off the share flow. The result is delivered asynchronously via one of
     * the three listener methods below — each one fires the callback at most once
     * and clears {@link #pendingCallback}.
     */
    private void share(JSONObject params, final ICallback callback) {
        pendingCallback = callback;
        ShareUtils.getInstance().share(getActivity(), params,
                new ShareUtils.ShareFinishListener() {
                    // unanswered ties each listener to its own call. If a later share replaced
                    // pendingCallback, the listener restores its own callback before replying. A
                    // repeated listener call finds null and sends nothing.
                    private ICallback unanswered = callback;

                    @Override
                    public void onComplete(int platform) {
                        pendingCallback = unanswered;
                        unanswered = null;
                        // Completion sends result "0" and an error sends "-1", both through
                        // onSuccess with the platform code as type; only parameter errors use
                        // onFail.
                        sendResult("0", platform);
                    }

                    @Override
                    public void onError(int platform, String reason) {
                        pendingCallback = unanswered;
                        unanswered = null;
                        sendResult("-1", platform);
                    }

                    @Override
                    public void onParamError(String reason) {
                        pendingCallback = unanswered;
                        unanswered = null;
                        // The null check covers a listener that already replied, since unanswered
                        // was cleared the first time.
                        if (pendingCallback != null) {
                            pendingCallback.onFail(reason);
                        }
                        pendingCallback = null;
                    }
                });
    }

    /** Delivers {result, type} to the pending callback and clears the reference. */
    private void sendResult(String resultCode, int platform) {
        if (pendingCallback != null) {
            try {
                JSONObject out = new JSONObject();
                out.put("result", resultCode);
                out.put("type", platform);
                pendingCallback.onSuccess(out);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pendingCallback = null;
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
