/*
 * Gives the page access to the system clipboard. setClipboardData stores plain text, and
 * getClipboardData returns the text of the first clip item under the data key.
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.fenvolin.qualator.buyer.proxy.BuyerProxy;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardPlugin extends AbsPlugin {

    public ClipboardPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<String>();
        identifiers.add("setClipboardData");
        identifiers.add("getClipboardData");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject data, ICallback callback) {
        ClipboardManager manager = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard service is looked up before the identifier is checked, so a missing
        // service fails either call right away.
        if (manager == null) {
            callback.onFail("get clipboard service failed");
            return;
        }

        if ("setClipboardData".equals(identifier)) {
            // optString does not fail on a missing key, so a request without data still sets a
            // plain-text clip.
            String clipData = data.optString("data");
            setClip(manager, clipData, callback);
            return;
        }

        if ("getClipboardData".equals(identifier)) {
            getClip(manager, callback);
            return;
        }
    }

    private void setClip(ClipboardManager manager, String clipData, ICallback callback) {
        // The clip is built with a null label, and writing it goes through BuyerProxy instead of
        // calling the manager directly.
        BuyerProxy.setPrimaryClip(manager, ClipData.newPlainText(null, clipData != null ? clipData : ""));
        callback.onSuccess(null);
    }

    private void getClip(ClipboardManager manager, ICallback callback) {
        ClipData clip = BuyerProxy.getPrimaryClip(manager);
        CharSequence clipStr = "";
        // Only the first item is read. coerceToText turns a URI or intent item into text, and an
        // absent or empty clip keeps the empty default.
        if (clip != null && clip.getItemCount() > 0) {
            clipStr = clip.getItemAt(0).coerceToText(getContext());
        }
        JSONObject result = new JSONObject();
        try {
            // If building the result JSON throws, the call fails with a null message.
            result.put("data", clipStr);
            callback.onSuccess(result);
        } catch (JSONException e) {
            callback.onFail(null);
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }

}
