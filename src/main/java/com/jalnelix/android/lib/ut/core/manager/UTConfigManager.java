package com.jalnelix.android.lib.ut.core.manager;

import com.jalnelix.android.lib.ut.bean.config.UTConfig;

/**
 * The tracking library's current settings: app version and patch level, channel, position, user,
 * and the sampling and reporting rules of the server ({@link UTConfig}).
 */
public final class UTConfigManager {
    private static final UTConfigManager INSTANCE = new UTConfigManager();

    /** The settings; one object, written through {@link #getParams()}, read through either getter. */
    public static final class Params {
        public volatile String appVersion;
        public volatile String appVersionSuffix;
        public volatile String channel;
        public volatile String latitude;
        public volatile String longitude;
        public volatile String userId;
        public volatile String formatUserId;
        public volatile UTConfig config;
    }

    private final Params params = new Params();

    private UTConfigManager() {
    }

    public static UTConfigManager getInstance() {
        return INSTANCE;
    }

    public Params getParams() {
        return params;
    }

    public Params getConfig() {
        return params;
    }
}
