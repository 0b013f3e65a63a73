/*
 * Answers "getWdPrePage" by returning the value of PrePageUtil.getPrePage() under "page" in a new
 * JSON object.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer;

import android.content.Context;

import com.jalnelix.android.wdb.webview.util.PrePageUtil;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JSBridgeInject
public class PrePagePlugin extends AbsPlugin {

    public PrePagePlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("getWdPrePage");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        // Other identifiers get no answer.
        if ("getWdPrePage".equals(identifier)) {
            try {
                JSONObject result = new JSONObject();
                // org.json drops a key put with a null value, so a null page yields {} rather than
                // a "page" entry.
                result.put("page", PrePageUtil.getPrePage());
                callback.onSuccess(result);
            } catch (JSONException e) {
                // If building the result fails, the callback is never called.
                e.printStackTrace();
            }
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
