package com.qualator.lib.wdjsbridge.callback;

import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

/**
 * Callback of a call to an activity plugin: the plugin stays waiting for activity results
 * until the call is answered.
 */
public class ActivityPluginCallback extends CallbackWrapper {
    public interface Listener {
        void onAnswered(IActivityPlugin plugin);
    }

    private final IActivityPlugin plugin;
    private final Listener listener;

    public ActivityPluginCallback(IActivityPlugin plugin, ICallback callback, Listener listener) {
        super(callback);
        this.plugin = plugin;
        this.listener = listener;
    }

    public IActivityPlugin getPlugin() {
        return plugin;
    }

    private void answered() {
        if (listener != null) {
            listener.onAnswered(plugin);
        }
    }

    @Override
    public void onSuccess(org.json.JSONObject result) {
        answered();
        super.onSuccess(result);
    }

    @Override
    public void onFail(String message) {
        answered();
        super.onFail(message);
    }

    @Override
    public void onCancel() {
        answered();
        super.onCancel();
    }

    @Override
    public void onFail(org.json.JSONObject result, String message) {
        answered();
        super.onFail(result, message);
    }
}
