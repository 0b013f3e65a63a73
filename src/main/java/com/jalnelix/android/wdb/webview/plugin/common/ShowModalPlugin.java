/*
 * Registers the showModal identifier under the WDJSBridge module, but handle has an empty body, so
 * calls are neither acted on nor answered. Unlike the other plugins here, this class has no
 * JSBridgeInject annotation.
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.content.Context;

import com.jalnelix.android.wdb.webview.plugin.BaseActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShowModalPlugin extends BaseActivityPlugin {
    public ShowModalPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("showModal");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject data, ICallback callback) {
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
