package com.fenvolin.qualator.buyer.vap;

import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

/**
 * The collect, classify and my-page calls of scope "ares": the gateway client's proxy of
 * {@link AresService}.
 */
public final class ClassifyService {

    private ClassifyService() {
    }

    public static AresService getInstance() {
        return ThorManager.getInstance().getService(AresService.class);
    }
}
