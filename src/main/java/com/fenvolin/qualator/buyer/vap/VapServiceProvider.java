package com.fenvolin.qualator.buyer.vap;

import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

/**
 * The ares APIs (scope "ares") as the older screens reach them.
 */
public final class VapServiceProvider {

    private VapServiceProvider() {
    }

    public static AresService getService() {
        return ThorManager.getInstance().getService(AresService.class);
    }
}
