// Stand-in for the Weex engine (com.taobao.weex), which can't run here: the registered modules (read by the app through reflection on sModuleFactoryMap).
package com.taobao.weex.bridge;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.dom.WXDomModule;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXModuleManager {
    private static final Map<String, ModuleFactory> sModuleFactoryMap = new ConcurrentHashMap<>();
    private static final Map<String, WXDomModule> sDomModules = new HashMap<>();

    public static void registerModule(String name, Class<? extends WXModule> moduleClass) {
        sModuleFactoryMap.put(name, new ModuleFactory(moduleClass));
    }

    public static Map<String, ModuleFactory> getModuleFactories() {
        return sModuleFactoryMap;
    }

    /** The dom module of the page with that instance id. */
    public static synchronized WXDomModule getDomModule(String instanceId) {
        WXDomModule module = sDomModules.get(instanceId);
        if (module == null) {
            module = new WXDomModule(instanceId);
            sDomModules.put(instanceId, module);
        }
        return module;
    }
}
