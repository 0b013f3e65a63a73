/*
 * Serves the "pushStateChange" JS bridge call. It takes the stateList string from the params,
 * renames its state key, and passes it to RemotePushSettings.applyRemoteSettings, then reports
 * success or failure through the callback. Any other identifier fails at once.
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

/**
 * 同步Push状态改变的JSPlugin
 */
@JSBridgeInject
public class PushStateJsPlugin implements IPlugin {
    @Override
    public List<String> identifiers() {
        List<String> identifierList = new ArrayList<>();
        identifierList.add("pushStateChange");
        return identifierList;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        if ("pushStateChange".equals(identifier)) {
            // optString gives an empty string when the key is missing, which becomes null below,
            // so applyRemoteSettings returns false and the call fails.
            String settings = params.optString("stateList");
            settings = sanitizeState(settings);
            if (RemotePushSettings.applyRemoteSettings(settings, AppUtil.getAppContext())) {
                callback.onSuccess(null);
            } else {
                callback.onFail("同步PUSH状态失败");
            }

        } else {
            callback.onFail("暂未支持当前identifier：" + identifier);
        }

    }

    private String sanitizeState(String settings) {
        if (TextUtils.isEmpty(settings)) {
            return null;
        }
        try {
            // Every quoted "state" text is renamed to "statues", the field name
            // applyNotificationSwitch reads, including any value that happens to equal that text.
            settings = settings.replace("\"state\"", "\"statues\"");
        } catch (Exception e) {
            return null;
        }

        return settings;
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
