package com.qualator.lib.wdjsbridge.core;

import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Plugins every bridge reaches after its own ones.
 */
public class JSBridgeGlobal {
    private static final JSBridgeGlobal INSTANCE = new JSBridgeGlobal();
    private final List<IPlugin> mPlugins = new ArrayList<>();

    private JSBridgeGlobal() {
    }

    public static JSBridgeGlobal getInstance() {
        return INSTANCE;
    }

    public synchronized JSBridgeGlobal registerGlobalPlugin(IPlugin plugin) {
        if (plugin != null && !mPlugins.contains(plugin)) {
            mPlugins.add(plugin);
        }
        return this;
    }

    public synchronized void unregisterGlobalPlugin(IPlugin plugin) {
        mPlugins.remove(plugin);
    }

    synchronized IPlugin findPlugin(String module, String identifier) {
        for (int i = mPlugins.size() - 1; i >= 0; i--) {
            IPlugin plugin = mPlugins.get(i);
            if (JSBridge.serves(plugin, module, identifier)) {
                return plugin;
            }
        }
        return null;
    }
}
