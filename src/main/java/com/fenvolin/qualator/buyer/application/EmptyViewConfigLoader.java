package com.fenvolin.qualator.buyer.application;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.qualator.configcenter.ConfigCenter;

/**
 * Copies the config center's texts for empty and error views into EmptyViewConfig; a text the
 * config leaves out keeps its current value.
 */
public final class EmptyViewConfigLoader {
    static final String CONFIG_KEY = "empty_view_config";

    private EmptyViewConfigLoader() {
    }

    public static void loadConfig(Application application) {
        EmptyViewConfig loaded;
        try {
            loaded = ConfigCenter.getInstance().getConfigSync(application, CONFIG_KEY, EmptyViewConfig.class);
        } catch (Exception e) {
            Log.w("EmptyViewConfig", "empty view config unreadable", e);
            return;
        }
        if (loaded == null) {
            return;
        }
        EmptyViewConfig config = EmptyViewConfig.getConfig();
        if (!TextUtils.isEmpty(loaded.networkErrorText)) {
            config.networkErrorText = loaded.networkErrorText;
        }
        if (!TextUtils.isEmpty(loaded.networkErrorButtonText)) {
            config.networkErrorButtonText = loaded.networkErrorButtonText;
        }
        if (!TextUtils.isEmpty(loaded.networkErrorHint)) {
            config.networkErrorHint = loaded.networkErrorHint;
        }
        if (!TextUtils.isEmpty(loaded.requestErrorHint)) {
            config.requestErrorHint = loaded.requestErrorHint;
        }
    }
}
