// Stand-in for the Weex engine (com.taobao.weex), which can't run here: keeps the registered modules and components; pages can't render.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.bridge.WXModuleManager;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final Map<String, String> customOptions = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> components = new ConcurrentHashMap<>();
    private static volatile InitConfig config;

    public static synchronized void initialize(Application application, InitConfig initConfig) {
        WXEnvironment.sApplication = application;
        config = initConfig;
    }

    public static boolean isInitialized() {
        return WXEnvironment.sApplication != null;
    }

    public static InitConfig getInitConfig() {
        return config;
    }

    public static void addCustomOptions(String key, String value) {
        customOptions.put(key, value);
    }

    public static Map<String, String> getCustomOptions() {
        return new HashMap<>(customOptions);
    }

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
        if (name == null || moduleClass == null) {
            throw new WXException("module name and class are required");
        }
        WXModuleManager.registerModule(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) throws WXException {
        if (type == null || componentClass == null) {
            throw new WXException("component type and class are required");
        }
        components.put(type, componentClass);
        return true;
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return components.get(type);
    }
}
