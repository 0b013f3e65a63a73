/*
 * Exposes identifiers that script code registers as a bridge plugin under the module WDJSBridge,
 * and forwards every call it receives to CocosNativeInvoker. installGlobalIfNeeded registers one
 * instance globally. After that, the bridge asks identifiers() which names to route here and calls
 * handle() with them.
 */
package com.cocos.lib.jalnelix.jsb.jsbridge;

import android.util.Log;

import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.core.JSBridgeGlobal;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

@JSBridgeInject
public class CocosJsbridgePlugin implements IPlugin<ICallback> {

    private static final String TAG = "CocosJsbridgePlugin";
    /**
     * Guards against registering the plugin more than once in the process.
     */
    private static final AtomicBoolean GLOBAL_INSTALLED = new AtomicBoolean(false);

    public static void installGlobalIfNeeded() {
        // compareAndSet lets only the first caller go on; if registration throws, the flag is
        // reset so a later call can try again.
        if (!GLOBAL_INSTALLED.compareAndSet(false, true)) {
            Log.i(TAG, "installGlobalIfNeeded ignored already installed");
            return;
        }
        try {
            JSBridgeGlobal.getInstance().registerGlobalPlugin(new CocosJsbridgePlugin());
            Log.i(TAG, "installGlobalIfNeeded success");
        } catch (Throwable t) {
            GLOBAL_INSTALLED.set(false);
            Log.e(TAG, "installGlobalIfNeeded failed", t);
        }
    }

    @Override
    public String module() {
        Log.i(TAG, "module called module=WDJSBridge class=" + getClass().getName());
        return "WDJSBridge";
    }

    @Override
    public List<String> identifiers() {
        // Rebuilt on each call: the fixed test identifier comes first, then a snapshot of
        // CocosJsbRegistry, so names registered or removed later show up on the next query.
        List<String> identifiers = new ArrayList<>();
        identifiers.add("cocosDynamicCallTest");
        List<String> registry = CocosJsbRegistry.getInstance().snapshot();
        Log.i(TAG, "identifiers called placeholderCount=1 registryCount=" + registry.size() + " registry=" + registry);
        if (!identifiers.isEmpty()) {
            identifiers.addAll(registry);
        }
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        Log.i(TAG, "handle identifier=" + identifier
                + " paramKeys=" + NativeInvokeProtocol.describeKeys(params)
                + " callbackNull=" + (callback == null));
        // Returns at once; the invoker completes the callback later on the main thread.
        CocosNativeInvoker.getInstance().invoke(identifier, params, callback);
    }
}
