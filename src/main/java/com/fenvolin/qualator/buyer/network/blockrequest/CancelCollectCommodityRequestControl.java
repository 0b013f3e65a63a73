/*
 * Sends each queued commodity cancel-collect request to the server's cancelCollectItem call, with
 * a callback that holds this control.
 */
package com.fenvolin.qualator.buyer.network.blockrequest;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.model.blockrequest.BlockRequest;
import com.fenvolin.qualator.buyer.request.CancelCollectCommodityRequest;
import com.fenvolin.qualator.buyer.util.JsonUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;

public class CancelCollectCommodityRequestControl extends BlockRequestControl {

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void doUpdateRequest(BlockRequest request) {
        // The param must be a String of JSON; any other type fails the cast with a
        // ClassCastException.
        CancelCollectCommodityRequest req = JsonUtil.fromJson((String)(request.param), CancelCollectCommodityRequest.class);
        VapService.getAresServer().cancelCollectItem(req, new CancelCollectCommodityCallback(CancelCollectCommodityRequestControl.this));
    }
}
