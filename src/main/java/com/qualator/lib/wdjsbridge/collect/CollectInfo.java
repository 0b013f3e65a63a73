package com.qualator.lib.wdjsbridge.collect;

/**
 * One plugin class the plugin center lists; the bridge makes an instance of it for each bridge.
 */
public class CollectInfo {
    private final Class<?> pluginClass;

    private CollectInfo(Class<?> pluginClass) {
        this.pluginClass = pluginClass;
    }

    public static CollectInfo create(Class<?> pluginClass) {
        return new CollectInfo(pluginClass);
    }

    public Class<?> getPluginClass() {
        return pluginClass;
    }
}
