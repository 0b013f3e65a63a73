/*
 * Lets page script subscribe to, unsubscribe from and publish named messages on the app-wide
 * `WDMessager` bus. `addNotification` stores the callback and request params under the name, then
 * registers this object for that route, with delivery on the main thread to
 * `onMessagePluginCallBack` by method name. A delivery answers the stored callback once, with the
 * request params plus "result", then drops both entries and unregisters. Each subscription is
 * therefore one-shot. The two maps share the same keys.
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.android.wdb.webview.plugin.BaseActivityPlugin;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@JSBridgeInject
public class NotificationPlugin extends BaseActivityPlugin {

    /**
     * Keyed by notification name. A second add with the same name replaces the earlier callback,
     * which is then never answered.
     */
    private Map<String, ICallback> callbacks = new HashMap<>();
    private Map<String, JSONObject> requestParams = new HashMap<>();

    public NotificationPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> i = new ArrayList<>();
        i.add("addNotification");
        i.add("removeNotification");
        i.add("postNotification");
        return i;
    }

    @Override
    public void handle(String identifier, JSONObject param, ICallback callback) {
        if ("addNotification".equals(identifier)) {
            addNotification(param, callback);
        } else if ("removeNotification".equals(identifier)) {
            removeNotification(param, callback);
        } else if ("postNotification".equals(identifier)) {
            postNotification(param, callback);
        }
    }

    /**
     * A missing "name" returns with no reply. A reply comes only when a message arrives on that
     * route.
     */
    private void addNotification(JSONObject param, ICallback callback) {
        if (param == null || !param.has("name")) {
            return;
        }
        String name = param.optString("name");
        callbacks.put(name, callback);
        requestParams.put(name, param);
        // The handler is named by string, so this name must stay equal to the public method below.
        WDMessager.getInstance().registerIfAbsent(this, name, ThreadMode.MAIN, "onMessagePluginCallBack", WDMessage.class);
    }

    /**
     * Always replies success, whether or not the name was present or registered.
     */
    private void removeNotification(JSONObject param, ICallback callback) {
        if (param == null || !param.has("name")) {
            callback.onSuccess(null);
            return;
        }
        String name = param.optString("name");
        if (callbacks.containsKey(name)) {
            callbacks.remove(name);
            WDMessager.getInstance().unregister(this, name);
        }
        if (requestParams.containsKey(name)) {
            requestParams.remove(name);
        }
        callback.onSuccess(null);
    }

    /**
     * A missing "route" key replies success without posting, while a present but empty route
     * fails. An absent "value" posts null.
     */
    private void postNotification(JSONObject param, ICallback callback) {
        if (param == null || !param.has("route")) {
            callback.onSuccess(null);
            return;
        }
        String route = param.optString("route");
        if (TextUtils.isEmpty(route)) {
            callback.onFail("route must not be empty");
            return;
        }
        Object msg = param.opt("value");
        WDMessager.getInstance().post(route, msg);
        callback.onSuccess(null);
    }

    /**
     * Routes with no stored callback are ignored. The stored request object itself is extended and
     * sent. Example: after adding {"name":"login"}, posting route "login" with value true replies
     * {"name":"login","result":true}.
     */
    public void onMessagePluginCallBack(WDMessage wdMessage) {
        try {
            Object result = wdMessage.getValue();
            String name = wdMessage.getRoute();
            if (name != null && this.callbacks.containsKey(name)) {
                ICallback callback = callbacks.get(name);
                JSONObject requestParam = requestParams.get(name);
                if (callback != null) {
                    if (requestParam == null) {
                        requestParam = new JSONObject();
                    }
                    requestParam.put("result", result);
                    callback.onSuccess(requestParam);
                    callbacks.remove(name);
                    requestParams.remove(name);
                    WDMessager.getInstance().unregister(this, wdMessage.getRoute());
                }
            }
        } catch (JSONException e) {
            // If `put` throws, the entries are not removed and the route stays registered.
            e.printStackTrace();
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
