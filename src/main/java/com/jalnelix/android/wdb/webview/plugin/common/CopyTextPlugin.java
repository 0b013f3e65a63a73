/*
 * Copies text sent from a web page over the JS bridge to the system clipboard. handle answers only
 * the copyText identifier. It reads the content parameter, rejects an empty value, puts the text
 * on the clipboard through BuyerProxy.setPrimaryClip and replies with result "0".
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.proxy.BuyerProxy;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JSBridgeInject
public class CopyTextPlugin implements IPlugin {
    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("copyText");
        return identifiers;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void handle(String method, JSONObject params, ICallback mCallback) {
        if ("copyText".equals(method)) {
            // A missing content key falls back to "", so the empty check below rejects it before
            // it can reach the clipboard.
            String content = params.optString("content", "");
            if (TextUtils.isEmpty(content)) {
                mCallback.onFail("内容为空");
                return;
            }
            try {
                // Uses the application from Globals, so the copy does not need any Activity.
                final ClipboardManager clipboardManager = (ClipboardManager) Globals.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    // The clip has a null label and carries only the plain text.
                    BuyerProxy.setPrimaryClip(clipboardManager, ClipData.newPlainText(null, content));
                    JSONObject resultJsonObject = new JSONObject();
                    resultJsonObject.put("result", "0");
                    mCallback.onSuccess(resultJsonObject);
                } else {
                    mCallback.onFail("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mCallback.onFail("");
            }
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
