package com.qualator.network.vap.core;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

/**
 * Hands out the app's gateway services. The services are interfaces of ThorApi methods, so they
 * are served by the gateway client (ThorManager); create and getService are the same.
 */
public final class VapClient {
    private static final VapClient INSTANCE = new VapClient();

    private VapClient() {
    }

    public static VapClient getInstance() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> service) {
        return ThorManager.getInstance().getService(service);
    }

    public <T> T create(Class<T> service) {
        return getService(service);
    }
}
