/*
 * Sends each queued shop cancel-collect request to cancelCollectShop, with a callback that holds
 * this control.
 */
package com.fenvolin.qualator.buyer.network.blockrequest;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.model.blockrequest.BlockRequest;
import com.fenvolin.qualator.buyer.request.CollectShopRequest;
import com.fenvolin.qualator.buyer.util.JsonUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;

public class CancelCollectShopRequestControl extends BlockRequestControl {

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void doUpdateRequest(BlockRequest request) {
        // The cancel body uses the same CollectShopRequest shape as a collect request, which lets
        // CollectShopRequestControl.mergeRequest compare shop ids across both queues.
        CollectShopRequest req = JsonUtil.fromJson((String) (request.param), CollectShopRequest.class);
        VapService.getAresServer().cancelCollectShop(req, new CancelCollectShopCallback(CancelCollectShopRequestControl.this));
    }

}
