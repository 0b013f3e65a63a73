/*
 * Exposes a single JS bridge action through which a web page reports push settings. The page's
 * state list is rewritten to match RemotePushState and passed to the same save routine used for
 * the network reply. The callback then reports whether anything was stored.
 */
package com.fenvolin.qualator.buyer.push;

import android.text.TextUtils;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JSBridgeInject
public class PushStateBridge implements IPlugin {
    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<>();
        list.add("pushStateChange");
        return list;
    }

    @Override
    public void handle(String action, JSONObject params, ICallback callback) {
        // Any other action fails with a message that includes the action name.
        if ("pushStateChange".equals(action)) {
            String stateListStr = params.optString("stateList");
            if (PushDelegate.saveRemotePushState(normalizeStates(stateListStr), AppUtil.getAppContext())) {
                callback.onSuccess(null);
            } else {
                callback.onFail("同步PUSH状态失败");
            }
        } else {
            callback.onFail("暂未支持当前identifier：" + action);
        }
    }

    private String normalizeStates(String text) {
        if (TextUtils.isEmpty(text)) {
            // Empty text becomes null, which saveRemotePushState rejects, so the callback receives
            // a failure.
            return null;
        }
        try {
            // The page sends the status under the key state, while RemotePushState names the field
            // statues, so every quoted state key is rewritten before parsing. Without this, the
            // status would keep its default of 0, which reads as enabled.
            return text.replace("\"state\"", "\"statues\"");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
