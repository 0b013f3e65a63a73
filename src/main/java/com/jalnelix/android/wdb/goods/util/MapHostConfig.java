package com.jalnelix.android.wdb.goods.util;

import com.qualator.configcenter.ConfigCenter;

/**
 * The map host that the shop-location page hands to its map script, read from the config center
 * (key "google_map_host"); empty while the config center has none.
 */
public class MapHostConfig {

    private static final MapHostConfig INSTANCE = new MapHostConfig();

    public static MapHostConfig getInstance() {
        return INSTANCE;
    }

    public String getGoogleHost() {
        String host = ConfigCenter.getInstance().getConfigSync("google_map_host", String.class);
        return host == null ? "" : host;
    }
}
