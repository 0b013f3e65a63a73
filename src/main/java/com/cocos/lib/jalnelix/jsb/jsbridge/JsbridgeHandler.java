/*
 * Handles the jsbridge.* methods that script code sends through JsbDispatcher and answers each by
 * requestId through JsbDispatcher.sendSuccess or sendError. register and unregister edit
 * CocosJsbRegistry, which CocosJsbridgePlugin reads to advertise identifiers. call forwards a
 * module, identifier and param request to a bridge plugin through WDBJSBridge and relays its
 * outcome. Validation failures and unknown methods are answered with an error reply at once.
 */
package com.cocos.lib.jalnelix.jsb.jsbridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.lib.jalnelix.jsb.JsbDispatcher;
import com.cocos.lib.jalnelix.jsb.JsbModuleHandler;
import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import org.json.JSONObject;

/**
 * jsbridge.* method 处理器。
 */
public class JsbridgeHandler implements JsbModuleHandler {

    private static final String TAG = "JsbridgeHandler";
    /**
     * Used only to create the WDBJSBridge for each call request.
     */
    private final Activity activity;

    public JsbridgeHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(String method, String requestId, JSONObject params) {
        Log.i(TAG, "handle method=" + method
                + " requestId=" + requestId
                + " paramsKeys=" + NativeInvokeProtocol.describeKeys(params));
        // Method names are matched exactly; any other name gets E_METHOD_NOT_FOUND with the name
        // in the message.
        switch (method) {
            case "register":
                handleRegister(requestId, params);
                break;
            case "unregister":
                handleUnregister(requestId, params);
                break;
            case "call":
                handleCall(requestId, params);
                break;
            default:
                JsbDispatcher.sendError(requestId, "E_METHOD_NOT_FOUND", "jsbridge has no method: " + method);
        }
    }

    private void handleRegister(String requestId, JSONObject params) {
        // optString with a default of "" turns a missing key into an empty string, which the check
        // below rejects as E_INVALID_PARAMS.
        String identifier = params.optString("identifier", "");
        if (TextUtils.isEmpty(identifier)) {
            Log.w(TAG, "register invalid empty identifier requestId=" + requestId);
            JsbDispatcher.sendError(requestId, "E_INVALID_PARAMS",
                    "identifier must be non-empty string");
            return;
        }
        // Duplicates are harmless because the registry is a set; the plugin lists the new name
        // from its next identifiers() query.
        CocosJsbRegistry.getInstance().add(identifier);
        Log.i(TAG, "register success identifier=" + identifier
                + " requestId=" + requestId
                + " registry=" + CocosJsbRegistry.getInstance().snapshot());
        // The success reply carries no data.
        JsbDispatcher.sendSuccess(requestId, null);
    }

    private void handleUnregister(String requestId, JSONObject params) {
        String identifier = params.optString("identifier", "");
        if (TextUtils.isEmpty(identifier)) {
            Log.w(TAG, "unregister invalid empty identifier requestId=" + requestId);
            JsbDispatcher.sendError(requestId, "E_INVALID_PARAMS",
                    "identifier must be non-empty string");
            return;
        }
        // Removing a name that was never registered still reports success.
        CocosJsbRegistry.getInstance().remove(identifier);
        Log.i(TAG, "unregister success identifier=" + identifier
                + " requestId=" + requestId
                + " registry=" + CocosJsbRegistry.getInstance().snapshot());
        JsbDispatcher.sendSuccess(requestId, null);
    }

    private void handleCall(final String requestId, JSONObject params) {
        String module = params.optString("module", "");
        String identifier = params.optString("identifier", "");
        // module is checked before identifier, so a request missing both gets the module error.
        if (TextUtils.isEmpty(module)) {
            Log.w(TAG, "call invalid empty module requestId=" + requestId + " identifier=" + identifier);
            JsbDispatcher.sendError(requestId, "E_INVALID_PARAMS", "module must be non-empty string");
            return;
        }
        if (TextUtils.isEmpty(identifier)) {
            Log.w(TAG, "call invalid empty identifier requestId=" + requestId + " module=" + module);
            JsbDispatcher.sendError(requestId, "E_INVALID_PARAMS", "identifier must be non-empty string");
            return;
        }
        // A missing or non-object param is replaced by an empty object so the plugin always
        // receives a JSONObject.
        JSONObject param = params.optJSONObject("param");
        if (param == null) {
            param = new JSONObject();
        }
        Log.i(TAG, "callPlugin begin module=" + module
                + " identifier=" + identifier
                + " requestId=" + requestId
                + " paramKeys=" + NativeInvokeProtocol.describeKeys(param)
                + " activity=" + (activity != null ? activity.getClass().getName() : "null"));

        try {
            // A new bridge is created per call. The callback captures requestId, so the
            // asynchronous result goes back to the matching script request.
            WDBJSBridge.create(activity).callPlugin(module, identifier, param, new ICallback() {
                @Override
                public void onSuccess(JSONObject obj) {
                    Log.i(TAG, "callPlugin success requestId=" + requestId
                            + " resultKeys=" + NativeInvokeProtocol.describeKeys(obj));
                    JsbDispatcher.sendSuccess(requestId, obj);
                }
                @Override
                public void onFail(String msg) {
                    Log.w(TAG, "callPlugin fail requestId=" + requestId + " message=" + msg);
                    // Plugin failures and cancels are both reported as E_HANDLER_THROW; a null
                    // message becomes "call failed".
                    JsbDispatcher.sendError(requestId, "E_HANDLER_THROW", msg != null ? msg : "call failed");
                }
                @Override
                public void onCancel() {
                    Log.w(TAG, "callPlugin cancel requestId=" + requestId);
                    JsbDispatcher.sendError(requestId, "E_HANDLER_THROW", "cancel");
                }
            });
        } catch (Throwable t) {
            // Covers exceptions thrown synchronously by create or callPlugin; the message falls
            // back to the exception's class name, for example "callPlugin failed:
            // NullPointerException".
            Log.e(TAG, "callPlugin failed", t);
            JsbDispatcher.sendError(requestId, "E_HANDLER_THROW",
                    "callPlugin failed: " + (t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName()));
        }
    }
}
