/*
 * Exposes getLocation on the JS bridge by handing each call to a LocationModule. The module
 * receives the identifier, params and callback unchanged, so it alone decides what the page gets
 * back.
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.content.Context;

import com.jalnelix.android.wdb.webview.plugin.buyer.LocationModule;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JSBridgeInject
public class LocationPlugin extends AbsPlugin {
    public LocationPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("getLocation");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback mCallback) {
        // A new LocationModule is built with the plugin's context on every call, so nothing
        // carries over between requests here.
        LocationModule locationModule = new LocationModule(getContext());
        locationModule.handle(identifier, params, mCallback);
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
