package com.jalnelix.sdkmanager.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Values describing how the app was started (e.g. from a push: "isOuter", "timeout", "data"),
 * shared with the SDKs initialised during launch.
 */
public final class StartupParams {

    private static final StartupParams INSTANCE = new StartupParams();

    private final Map<String, Object> params = new HashMap<String, Object>();

    private StartupParams() {
    }

    public static StartupParams getInstance() {
        return INSTANCE;
    }

    public synchronized StartupParams put(String key, Object value) {
        if (key != null) {
            params.put(key, value);
        }
        return this;
    }

    public synchronized StartupParams putAll(Map<String, ?> values) {
        if (values != null) {
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public synchronized Object get(String key) {
        return params.get(key);
    }

    /** A copy of all values. */
    public synchronized Map<String, Object> getAll() {
        return new HashMap<String, Object>(params);
    }

    public synchronized void clear() {
        params.clear();
    }
}
