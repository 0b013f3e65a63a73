/*
 * Forwards the web page's "purpleClubPaySuccess" bridge call into the app through WDMessager.
 * handle builds a message whose route is the action name and whose value is the page's raw JSON
 * parameter, then posts it. Any other action is ignored, and the page callback is never invoked.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer.pay;

import android.content.Context;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JSBridgeInject
public class PurpleClubPayPlugin extends AbsPlugin {
    public PurpleClubPayPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> ids = new ArrayList<>();
        ids.add("purpleClubPaySuccess");
        return ids;
    }

    @Override
    public void handle(String action, JSONObject param, ICallback callback) {
        if( "purpleClubPaySuccess".equals(action)){
            // Subscribers match on the route string "purpleClubPaySuccess" and receive the
            // unchanged JSON parameter as the value.
            WDMessage eventMessage = WDMessage.builder().route(action).value(param).build();
            WDMessager.getInstance().post(eventMessage);
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
