/*
 * Each static method asks the shared VapClient instance to create an implementation of one service
 * interface, and does so anew on every call.
 */
package com.fenvolin.qualator.buyer.vap.api;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.fenvolin.qualator.buyer.vap.api.ares.VgateService;
import com.qualator.network.vap.core.VapClient;

public class VapService {

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public static AresService getAresServer() {
        return VapClient.getInstance().create(AresService.class);

    }

    public static VgateService getVgateService() {
        return VapClient.getInstance().create(VgateService.class);
    }
}
