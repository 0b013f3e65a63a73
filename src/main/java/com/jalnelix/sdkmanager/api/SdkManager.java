package com.jalnelix.sdkmanager.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Privacy-gated start of the third-party SDKs. {@link #configure} takes the launch settings
 * ("autoInit": start at once, i.e. no consent prompt is pending; "cpuCount"); with autoInit off,
 * the SDKs registered with {@link SDKManager} start only when {@link #startInit()} is called after
 * the user agreed.
 */
public final class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    private final Map<String, Object> config = new HashMap<String, Object>();
    private volatile boolean started;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void configure(Map<String, ?> params) {
        boolean autoInit = false;
        synchronized (this) {
            if (params != null) {
                config.putAll(params);
            }
            Object value = config.get("autoInit");
            autoInit = value instanceof Boolean && (Boolean) value;
        }
        if (autoInit) {
            startInit();
        }
    }

    /** A launch setting, or null. */
    public synchronized Object getConfig(String key) {
        return config.get(key);
    }

    /** Starts every registered SDK not started yet; later registrations start through SDKManager. */
    public void startInit() {
        started = true;
        SDKManager.getInstance().checkInitAll();
    }

    public boolean isStarted() {
        return started;
    }

    /** Runs the SDKs' background work (app went to the background); nothing before startInit. */
    public void syncOnBackground() {
        if (started) {
            SDKTaskManager.getInstance().onAppBackground();
        }
    }
}
