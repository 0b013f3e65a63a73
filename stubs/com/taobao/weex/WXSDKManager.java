// Stand-in for the Weex engine (com.taobao.weex), which can't run here: the engine's registry of page instances.
package com.taobao.weex;

import com.taobao.weex.common.WXValidateProcessor;
import com.taobao.weex.utils.WXLogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKManager {
    private static volatile WXSDKManager instance;
    private final Map<String, WXSDKInstance> instances = new ConcurrentHashMap<>();
    private volatile WXValidateProcessor validateProcessor;
    private volatile boolean frameworkInited;

    public static WXSDKManager getInstance() {
        if (instance == null) {
            synchronized (WXSDKManager.class) {
                if (instance == null) {
                    instance = new WXSDKManager();
                }
            }
        }
        return instance;
    }

    void addInstance(WXSDKInstance sdkInstance) {
        instances.put(sdkInstance.getInstanceId(), sdkInstance);
    }

    void removeInstance(String instanceId) {
        instances.remove(instanceId);
    }

    public WXSDKInstance getSDKInstance(String instanceId) {
        return instanceId == null ? null : instances.get(instanceId);
    }

    /** Loads the script framework; with no script engine here it is only marked as tried. */
    public void initScriptsFramework(String framework) {
        frameworkInited = true;
        WXLogUtils.w("WXSDKManager", "no script engine: framework not loaded");
    }

    public boolean isFrameworkInited() {
        return frameworkInited;
    }

    public void registerValidateProcessor(WXValidateProcessor processor) {
        validateProcessor = processor;
    }

    public WXValidateProcessor getValidateProcessor() {
        return validateProcessor;
    }

    /** An event for the page's scripts; none run here, so it is logged for the page if it is alive. */
    public void fireEvent(String instanceId, String ref, String type, Map<String, Object> params,
                          Map<String, Object> domChanges) {
        WXSDKInstance target = getSDKInstance(instanceId);
        WXLogUtils.d("WXSDKManager", "event " + type + " on " + ref + (target == null ? " (no page)" : "") + ": " + params);
    }

    public void fireEvent(String instanceId, String ref, String type, Map<String, Object> params) {
        fireEvent(instanceId, ref, type, params, null);
    }
}
