/*
 * Exposes the native config center to Flutter over a JSON-coded method channel. Dart can read a
 * config value by name, and can subscribe to or unsubscribe from change notifications per key.
 * Each subscribed key has one native listener kept in the listeners map. Changes are pushed back
 * to Dart as an "onConfigChanged" call on the static channel. Detaching unregisters every listener
 * and drops the channel and context.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.content.Context;

import com.qualator.configcenter.ConfigCenter;
import com.qualator.configcenter.ConfigCenter.OnConfigChangedListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler.SafeResult;

/**
 * 桥接配置中心
 */
public class NativeConfigPlugin extends SafeFlutterPlugin {

    private static final String channelName = "wdb_native_config_channel";
    /**
     * Static, so it is shared by all instances and read by notifyConfigChanged. It holds whichever
     * channel either registration path created last.
     */
    private static MethodChannel channel;
    /**
     * Set by the Context constructor or on attach, passed to every ConfigCenter call, and cleared
     * on detach.
     */
    private Context context;
    /**
     * Maps each key to the listener registered for it, so removal and detach can hand ConfigCenter
     * the very same listener object.
     */
    private final HashMap<String, OnConfigChangedListener> listeners = new HashMap<>();

    public NativeConfigPlugin() {

    }

    public NativeConfigPlugin(Context context) {
        this.context = context;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), channelName, JSONMethodCodec.INSTANCE);
        NativeConfigPlugin method = new NativeConfigPlugin(registrar.context());
        channel.setMethodCallHandler(method);
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), channelName, JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(this);
        context = binding.getApplicationContext();
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Each removal is guarded on its own, so one failure does not stop the remaining listeners
        // from being unregistered.
        for (OnConfigChangedListener cl : listeners.values()) {
            try {
                ConfigCenter.getInstance().removeConfigChangedListener(context, cl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listeners.clear();
        channel = null;
        context = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeResult result) throws JSONException {
        switch (call.method) {
            case "getConfig": {
                JSONObject json = (JSONObject) call.arguments;
                // org.json's getString throws JSONException when the key is absent, and this
                // method declares that exception rather than answering it.
                String configName = json.getString("configName");
                if (configName == null) {
                    configName = "";
                }
                try {
                    // Any exception while reading the value is answered as success with null, not
                    // as an error.
                    String configValue = ConfigCenter.getInstance().getConfigSync(context, configName, String.class);
                    result.success(configValue);
                } catch (Exception e) {
                    result.success(null);
                }
            }
            break;
            case "addConfigChangedListener": {
                JSONObject json = (JSONObject) call.arguments;
                String key = json.getString("key");
                // Only one listener is registered per key, and repeated adds are ignored. If
                // registration throws, the map entry is dropped so a later add can retry, and the
                // reply is still success.
                if (!listeners.containsKey(key)) {
                    final OnConfigChangedListener cl = new OnConfigChangedListener() {
                        @Override
                        public void configChanged(String key, Object o) {
                            // Forwards the key the config center passes in; that parameter hides
                            // the outer registered key.
                            notifyConfigChanged(key, o);
                        }
                    };
                    listeners.put(key, cl);
                    try {
                        ConfigCenter.getInstance().addConfigChangedListener(context, key, cl);
                    } catch (Exception e) {
                        listeners.remove(key);
                        e.printStackTrace();
                    }
                }
                result.success(null);
                break;
            }
            case "removeConfigChangedListener": {
                JSONObject json = (JSONObject) call.arguments;
                String key = json.getString("key");
                // Removing from the map first means an unknown key is a no-op that still replies
                // success.
                OnConfigChangedListener cl = listeners.remove(key);
                if (cl != null) {
                    try {
                        ConfigCenter.getInstance().removeConfigChangedListener(context, cl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                result.success(null);
                break;
            }
            default: {
                result.notImplemented();
            }

        }
    }

    private void notifyConfigChanged(String key, Object value) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("key", key);
        // A null value is sent as an empty string and any other value as its toString(), so Dart
        // only ever receives string values.
        if (value == null) {
            data.put("value", "");
        } else {
            data.put("value", value.toString());
        }
        // Reads the static channel once into a local. After detach it is null and the change is
        // dropped.
        MethodChannel current = channel;
        if (current == null) {
            return;
        }
        current.invokeMethod("onConfigChanged", data);
    }
}
