/*
 * Sends each queued commodity collect request to the server's collectItem call, with a callback
 * that holds this control.
 */
package com.fenvolin.qualator.buyer.network.blockrequest;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.model.blockrequest.BlockRequest;
import com.fenvolin.qualator.buyer.request.CollectCommodityRequest;
import com.fenvolin.qualator.buyer.util.JsonUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;

public class CollectCommodityRequestControl extends BlockRequestControl {

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void doUpdateRequest(BlockRequest request) {
        // The param must be a JSON string in the CollectCommodityRequest shape.
        CollectCommodityRequest req = JsonUtil.fromJson((String)(request.param), CollectCommodityRequest.class);
        VapService.getAresServer().collectItem(req, new CollectCommodityCallback(CollectCommodityRequestControl.this));
    }

    /**
     * The body is empty, so calling it leaves both queues unchanged.
     */
    @Deprecated
    public void mergeRequest(CancelCollectCommodityRequestControl cancelCollectCommodityRequestControl) {

    }
}
