// Stand-in for the Flutter engine (io.flutter), which can't run here: the engine's v2 plugins; each is attached with the engine's binding (held in pluginBinding).
package io.flutter.embedding.engine;

import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

class FlutterEngineConnectionRegistry implements PluginRegistry {
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;

    FlutterEngineConnectionRegistry(FlutterPlugin.FlutterPluginBinding pluginBinding) {
        this.pluginBinding = pluginBinding;
    }

    /** A plugin of a class already added is skipped. */
    @Override
    public void add(FlutterPlugin plugin) {
        if (plugins.containsKey(plugin.getClass())) {
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
    }

    @Override
    public boolean has(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }

    @Override
    public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.get(pluginClass);
    }

    @Override
    public void remove(Class<? extends FlutterPlugin> pluginClass) {
        FlutterPlugin plugin = plugins.remove(pluginClass);
        if (plugin != null) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
    }

    @Override
    public void removeAll() {
        for (Class<? extends FlutterPlugin> c : new java.util.ArrayList<>(plugins.keySet())) {
            remove(c);
        }
    }
}
