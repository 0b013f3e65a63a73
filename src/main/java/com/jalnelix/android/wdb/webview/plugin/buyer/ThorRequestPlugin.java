/*
 * Sends a page's "thorRequest" through ThorManager and returns the outcome to the page. The "url"
 * must have the form "scope/name/version"; "param" is parsed with fastjson as the request body,
 * and the call runs asynchronously. ThorResponseCallback wraps both success and Thor failure as
 * {"thorResponse":{"status":{code,message,description},"result":...}} and hands them to onSuccess.
 * onFail is used only when building that wrapper throws, and codes 20001 and 20002 mark a missing
 * or malformed url.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.wdjsbridge.interfaces.IExtCallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@JSBridgeInject
public class ThorRequestPlugin  implements IPlugin<IExtCallback> {
    @Override
    public String module() {
        return "WDJSBridge";
    }
    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList();
        identifiers.add("thorRequest");
        return identifiers;
    }
    @Override
    public void handle(String action, JSONObject params, IExtCallback callback) {
        if ("thorRequest".equals(action)) {
            requestThor(params, callback);
        }
    }

    private void requestThor(JSONObject params, final IExtCallback callback) {
        // With null params or callback nothing is sent and no answer is given.
        if ((params != null) && (callback != null)) {
            String requestParam = "";
            String url = params.optString("url", "");
            if (TextUtils.isEmpty(url)) {
                JSBridge.failCallbackWrap(callback, 20001, "url is empty");
                return;
            }
            // split drops trailing empty parts: "shop/get/1.0" gives three parts, while
            // "shop/get/" gives two and fails with 20002.
            String[] split = url.split("/");
            if (split.length != 3) {
                JSBridge.failCallbackWrap(callback, 20002, "url format is error");
                return;
            }
            String token = split[0];
            String api = split[1];
            String version = split[2];

            // Catches empty inner or leading parts that still count three, such as "shop//1.0" or
            // "/get/1.0".
            if ((TextUtils.isEmpty(token)) || (TextUtils.isEmpty(api)) || (TextUtils.isEmpty(version))) {
                JSBridge.failCallbackWrap(callback, 20002, "url format is error");
                return;
            }
            try {
                // optString yields "" when "param" is absent, and the JSON text when "param" is an
                // object.
                requestParam = params.optString("param");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Callbacks are requested on the UI thread, and ThorResponseCallback holds the bridge
            // callback until the answer arrives.
            ThorManager.getInstance().executeAPIAsync(ThorBuilder.newThorBuilder().setScope(token).setName(api)
                            .setVersion(version).setRequest(JSON.parseObject(requestParam)).setCallbackOnUI(true)
                            // The page gets the answer's text, as onSuccess casts it.
                            .setType(String.class),
                    new ThorResponseCallback(callback));
        }
    }

    /**
     * Static nested class, so it keeps only the bridge callback and no reference to the plugin.
     */
    private static class ThorResponseCallback extends ThorCallback {
        private final IExtCallback callback;

        private ThorResponseCallback(IExtCallback cb) {
            this.callback = cb;
        }

        @Override
        public void onSuccess(ThorStatus thorStatus, Object o) {
            // Relies on the String response type set on the builder.
            deliver(thorStatus, (String) o);
        }

        public void deliver(ThorStatus thorStatus, String response) {
            if (this.callback == null) {
                return;
            }
            JSONObject res = new JSONObject();
            JSONObject thorResponse = new JSONObject();
            JSONObject status = new JSONObject();
            try {
                status.put("code", thorStatus.getCode());
                status.put("message", thorStatus.getMessage());
                status.put("description", thorStatus.getDescription());
                thorResponse.put("status", status);
                // Empty text becomes {}; text that parses as a JSON object is nested as an object;
                // anything else, such as "[1,2]" or "ok", is kept as a raw string.
                if (TextUtils.isEmpty(response)) {
                    thorResponse.put("result", new JSONObject());
                } else {
                    try {
                        thorResponse.put("result", new JSONObject(response));
                    } catch (JSONException e) {
                        thorResponse.put("result", response);
                        e.printStackTrace();
                    }
                }
                res.put("thorResponse", thorResponse);
                this.callback.onSuccess(res);
            } catch (Exception e) {
                e.printStackTrace();
                this.callback.onFail(e.getMessage());
            }
        }

        @Override
        public void onFailure(ThorException exception) {
            if (this.callback == null) {
                return;
            }
            JSONObject res = new JSONObject();
            JSONObject thorResponse = new JSONObject();
            JSONObject status = new JSONObject();
            try {
                status.put("code", exception.getCode());
                status.put("message", exception.getMessage());
                status.put("description", exception.getDescription());
                thorResponse.put("status", status);
                Object data = exception.getData();
                if (data == null) {
                    thorResponse.put("result", new JSONObject());
                } else {
                    // The payload is serialised by fastjson and re-read by JSONTokener, so a map
                    // {a=1} arrives as the object {"a":1} and a list as an array.
                    data = new JSONTokener(JSON.toJSONString(data)).nextValue();
                    thorResponse.put("result", data);
                }
                res.put("thorResponse", thorResponse);
                this.callback.onSuccess(res);
            } catch (JSONException e) {
                e.printStackTrace();
                this.callback.onFail(e.getMessage());
            }
        }
    }
}
