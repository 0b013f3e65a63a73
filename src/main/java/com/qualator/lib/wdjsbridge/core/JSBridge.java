package com.qualator.lib.wdjsbridge.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.qualator.lib.jsbridge.core.Protocol;
import com.qualator.lib.wdjsbridge.callback.ActivityPluginCallback;
import com.qualator.lib.wdjsbridge.callback.CallbackWrapper;
import com.qualator.lib.wdjsbridge.collect.CollectInfo;
import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IExtCallback;
import com.qualator.lib.wdjsbridge.interfaces.ILoader;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;
import com.qualator.lib.wdjsbridge.model.BridgeParam;
import com.qualator.lib.wdjsbridge.model.ParamData;
import com.qualator.lib.wdjsbridge.model.Status;
import com.qualator.lib.wdjsbridge.security.ISecurityCheck;
import com.qualator.lib.wdjsbridge.trace.ITrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page's JS bridge. A page sends kdbridge:// messages (see Protocol); each names a module and
 * an identifier, which the bridge's own plugins, then the plugin center's, then the global ones
 * serve. The answer goes back to the page function the message named as its callback, with a
 * status: 0 for success, negative for failure.
 */
public class JSBridge {
    public static final String TAG = "WDJSBridge";
    private static final String PROTOCOL_VERSION = "1.0.0";
    private static final String USER_AGENT_FIELD = "KDJSBridge2/" + PROTOCOL_VERSION;
    private static final String PLUGIN_CENTER = "com.qualator.lib.jsbridge_generate.JSBridgeMainPluginCenter";
    /** Failure codes of the answers the bridge itself gives. */
    public static final int CODE_FAIL = -4;
    public static final int CODE_CANCEL = -7;
    public static final int CODE_NOT_IN_WHITE_LIST = -6;
    private static final AtomicLong CALL_ID = new AtomicLong(System.currentTimeMillis());

    private final Context mContext;
    private final List<IPlugin> mPlugins = new ArrayList<>();
    private final List<IPlugin> mCenterPlugins = new ArrayList<>();
    private final Set<IActivityPlugin> mWaitingPlugins = new LinkedHashSet<>();
    private final Map<String, ICallback> mH5Callbacks = new HashMap<>();
    private ITrace mTrace;
    private ISecurityCheck mSecurityCheck;

    private JSBridge(Context context) {
        this.mContext = context;
        loadCenterPlugins();
    }

    public static JSBridge create(Context context) {
        return new JSBridge(context);
    }

    public static String userAgentField() {
        return USER_AGENT_FIELD;
    }

    public static JSONObject errorJson(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("status_code", code);
            json.put("status_reason", message == null ? "" : message);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Fails a call with a code: an IExtCallback also gets the code in its result body.
     */
    public static void failCallbackWrap(ICallback callback, int code, String message) {
        if (callback == null) {
            return;
        }
        if (callback instanceof IExtCallback) {
            ((IExtCallback) callback).onFail(errorJson(code, message), message);
        } else {
            callback.onFail(message);
        }
    }

    static boolean serves(IPlugin plugin, String module, String identifier) {
        if (plugin == null || !TextUtils.equals(plugin.module(), module)) {
            return false;
        }
        List<String> identifiers = plugin.identifiers();
        return identifiers != null && identifiers.contains(identifier);
    }

    /**
     * Makes the plugins the generated plugin center lists, each from a (Context) or a no-argument
     * constructor; a class that offers neither is left out.
     */
    private void loadCenterPlugins() {
        List<?> infos;
        try {
            infos = (List<?>) Class.forName(PLUGIN_CENTER).getMethod("get").invoke(null);
        } catch (Throwable e) {
            return;
        }
        for (Object info : infos) {
            if (!(info instanceof CollectInfo)) {
                continue;
            }
            Class<?> clazz = ((CollectInfo) info).getPluginClass();
            Object plugin = null;
            try {
                plugin = clazz.getConstructor(Context.class).newInstance(mContext);
            } catch (Throwable e) {
                try {
                    plugin = clazz.getConstructor().newInstance();
                } catch (Throwable e2) {
                    Log.w(TAG, "plugin not made: " + clazz.getName());
                }
            }
            if (plugin instanceof IPlugin) {
                mCenterPlugins.add((IPlugin) plugin);
            }
        }
    }

    public JSBridge setTrace(ITrace trace) {
        this.mTrace = trace;
        return this;
    }

    public JSBridge setSecurityCheck(ISecurityCheck securityCheck) {
        this.mSecurityCheck = securityCheck;
        return this;
    }

    public JSBridge addPlugin(IPlugin plugin) {
        if (plugin != null) {
            mPlugins.add(plugin);
        }
        return this;
    }

    public JSBridge removePlugin(IPlugin plugin) {
        mPlugins.remove(plugin);
        if (plugin instanceof IActivityPlugin) {
            mWaitingPlugins.remove(plugin);
        }
        return this;
    }

    public JSBridge removeAllPlugins() {
        mPlugins.clear();
        mWaitingPlugins.clear();
        return this;
    }

    /**
     * The plugin serving module/identifier: the latest added own plugin first, then the plugin
     * center's, then the global ones.
     */
    public IPlugin findPlugin(String module, String identifier) {
        for (int i = mPlugins.size() - 1; i >= 0; i--) {
            if (serves(mPlugins.get(i), module, identifier)) {
                return mPlugins.get(i);
            }
        }
        for (IPlugin plugin : mCenterPlugins) {
            if (serves(plugin, module, identifier)) {
                return plugin;
            }
        }
        return JSBridgeGlobal.getInstance().findPlugin(module, identifier);
    }

    /**
     * Results go to the activity plugins whose call is still open.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityPlugin plugin : new ArrayList<>(mWaitingPlugins)) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles one message from the page at url. opaque is the kdbridge:// message; an answer to a
     * callH5 completes that call, anything else is a request to a plugin.
     */
    public void handle(String url, String opaque, ILoader loader, String... args) {
        ParamData data = Protocol.parseParamData(opaque);
        trace("request", data.toString(), null);
        if (Protocol.isResultData(data.identifier)) {
            handleResult(data);
            return;
        }
        H5Callback answer = new H5Callback(loader, data);
        if (data.bridgeParam == null || TextUtils.isEmpty(data.module) || TextUtils.isEmpty(data.identifier)) {
            answer.answer(Status.PARAM_MISSING.code(), Status.PARAM_MISSING.reason(), null);
            return;
        }
        if (!Protocol.isCallAction(data.bridgeParam.action)) {
            answer.answer(Status.ACTION_UNKNOWN.code(), Status.ACTION_UNKNOWN.reason(), null);
            return;
        }
        if (!isAllowed(url)) {
            answer.answer(CODE_NOT_IN_WHITE_LIST, "page is not in the white list", null);
            return;
        }
        IPlugin plugin = findPlugin(data.module, data.identifier);
        if (plugin == null) {
            answer.answer(Status.UNSUPPORTED_FEATURE.code(), Status.UNSUPPORTED_FEATURE.reason(), null);
            return;
        }
        invoke(plugin, data.identifier, data.param == null ? new JSONObject() : data.param, answer);
    }

    /**
     * Calls a plugin from native code; the answer goes to callback.
     */
    public void callPlugin(String namespace, String identifier, JSONObject param, ICallback callback) {
        IPlugin plugin = findPlugin(namespace, identifier);
        if (plugin == null) {
            failCallbackWrap(callback, Status.UNSUPPORTED_FEATURE.code(), Status.UNSUPPORTED_FEATURE.reason());
            return;
        }
        trace("callPlugin", param == null ? "{}" : param.toString(), null);
        invoke(plugin, identifier, param == null ? new JSONObject() : param, callback);
    }

    @SuppressWarnings("unchecked")
    private void invoke(IPlugin plugin, String identifier, JSONObject param, ICallback callback) {
        CallbackWrapper wrapper;
        if (plugin instanceof IActivityPlugin) {
            final IActivityPlugin activityPlugin = (IActivityPlugin) plugin;
            mWaitingPlugins.add(activityPlugin);
            wrapper = new ActivityPluginCallback(activityPlugin, new CallbackWrapper(callback), new ActivityPluginCallback.Listener() {
                @Override
                public void onAnswered(IActivityPlugin answered) {
                    mWaitingPlugins.remove(answered);
                }
            });
        } else {
            wrapper = new CallbackWrapper(callback);
        }
        try {
            plugin.handle(identifier, param, wrapper);
        } catch (Exception e) {
            Log.e(TAG, "plugin failed: " + plugin.module() + "." + identifier, e);
            failCallbackWrap(wrapper, CODE_FAIL, e.getMessage());
        }
    }

    public void callH5(String eventName, JSONObject param, ILoader loader, ICallback callback) {
        callH5("h5", eventName, param, loader, callback);
    }

    /**
     * Calls the page's bridge function namespace.className; the page answers with a message
     * whose identifier is "callback" and whose bridgeParam carries the same callbackID.
     */
    public void callH5(String namespace, String className, JSONObject param, ILoader loader, ICallback callback) {
        if (loader == null || TextUtils.isEmpty(namespace) || TextUtils.isEmpty(className)) {
            failCallbackWrap(callback, Status.PARAM_MISSING.code(), Status.PARAM_MISSING.reason());
            return;
        }
        String callbackID = String.valueOf(CALL_ID.incrementAndGet());
        if (callback != null) {
            mH5Callbacks.put(callbackID, callback);
        }
        try {
            BridgeParam bridgeParam = new BridgeParam();
            bridgeParam.action = Protocol.ACTION_CALL;
            bridgeParam.callbackID = callbackID;
            String message = String.format("kdbridge://android/?module=%s&identifier=%s&param=%s&bridgeParam=%s&callback=0",
                    Protocol.encode(namespace), Protocol.encode(className),
                    Protocol.encode((param == null ? new JSONObject() : param).toString()),
                    Protocol.encode(bridgeParam.toString()));
            trace("callH5", message, null);
            loader.loadUrl("javascript:KDJSBridge2.FN_handleRequest('" + message + "');");
        } catch (Exception e) {
            mH5Callbacks.remove(callbackID);
            failCallbackWrap(callback, CODE_FAIL, e.getMessage());
        }
    }

    private void handleResult(ParamData data) {
        if (data.bridgeParam == null || TextUtils.isEmpty(data.bridgeParam.callbackID)) {
            Log.e(TAG, "callbackID is null, can not handle result!");
            return;
        }
        ICallback callback = mH5Callbacks.remove(data.bridgeParam.callbackID);
        if (callback == null) {
            Log.e(TAG, "no call waits for " + data.bridgeParam.callbackID);
            return;
        }
        Status status = data.bridgeParam.status;
        if (status != null && status.code() != 0) {
            failCallbackWrap(callback, status.code(), status.reason());
        } else {
            callback.onSuccess(data.param);
        }
    }

    private boolean isAllowed(String url) {
        if (mSecurityCheck == null || TextUtils.isEmpty(url)) {
            return true;
        }
        String scheme = Uri.parse(url).getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return true;
        }
        Pair<Boolean, String> config = mSecurityCheck.getWhiteDomainConfig();
        if (config == null || config.first == null || !config.first || TextUtils.isEmpty(config.second)) {
            return true;
        }
        try {
            return Pattern.compile(config.second).matcher(url).find();
        } catch (Exception e) {
            Log.e(TAG, "bad white list pattern: " + config.second);
            return false;
        }
    }

    private void trace(String event, String param, String result) {
        if (mTrace == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("event", event);
        map.put("param", param);
        if (result != null) {
            map.put("result", result);
        }
        try {
            mTrace.trace(map);
        } catch (Exception e) {
            Log.e(TAG, "trace failed", e);
        }
    }

    /**
     * Answers one page request through the loader of the page.
     */
    private class H5Callback implements IExtCallback {
        private final ILoader loader;
        private final ParamData request;

        H5Callback(ILoader loader, ParamData request) {
            this.loader = loader;
            this.request = request;
        }

        void answer(int code, String reason, JSONObject result) {
            JSONObject answer = new JSONObject();
            try {
                answer.put("module", request.module == null ? "" : request.module);
                answer.put("identifier", request.identifier == null ? "" : request.identifier);
                answer.put("param", result == null ? new JSONObject() : result);
                JSONObject bridgeParam = request.bridgeParam == null ? new JSONObject() : request.bridgeParam.toJson();
                bridgeParam.put("status", errorJson(code, reason));
                answer.put("bridgeParam", bridgeParam);
                answer.put("callback", request.callback == null ? "" : request.callback);
            } catch (JSONException e) {
                Log.e(TAG, "answer not built", e);
            }
            trace("response", request.toString(), answer.toString());
            if (loader != null && Protocol.hasCallback(request.callback)) {
                loader.loadUrl(Protocol.callbackScript(request.callback, answer));
            }
        }

        @Override
        public void onSuccess(JSONObject result) {
            answer(Status.OK.code(), "", result);
        }

        @Override
        public void onFail(String message) {
            answer(CODE_FAIL, message, null);
        }

        @Override
        public void onCancel() {
            answer(CODE_CANCEL, "cancel", null);
        }

        @Override
        public void onFail(JSONObject result, String message) {
            answer(CODE_FAIL, message, result);
        }

        @Override
        public void onNoReadWhiteAccess(JSONObject result, String message) {
            answer(CODE_NOT_IN_WHITE_LIST, message == null ? "no read access" : message, result);
        }
    }
}
