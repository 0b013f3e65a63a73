/*
 * Queues shop collect requests and sends each to collectShop; mergeRequest can first cancel out
 * collect and cancel-collect requests for the same shop across this queue and a
 * CancelCollectShopRequestControl queue.
 */
package com.fenvolin.qualator.buyer.network.blockrequest;

import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.model.blockrequest.BlockRequest;
import com.fenvolin.qualator.buyer.request.CollectShopRequest;
import com.fenvolin.qualator.buyer.util.JsonUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;

import java.util.ArrayList;
import java.util.List;

public class CollectShopRequestControl extends BlockRequestControl {

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void doUpdateRequest(BlockRequest request) {
        CollectShopRequest req = JsonUtil.fromJson((String)(request.param), CollectShopRequest.class);
        VapService.getAresServer().collectShop(req, new CollectShopCallback(CollectShopRequestControl.this));
    }

    @Deprecated
    public void mergeRequest(CancelCollectShopRequestControl cancelCollectShopRequestControl) {
        // Returns at once if the other control or either list is null, or this list is empty.
        if (cancelCollectShopRequestControl == null || cancelCollectShopRequestControl.getRequests() == null || blockRequestList == null || blockRequestList.size() == 0) {
            return;
        }
        int collectCount = blockRequestList.size();
        int cancelCollectCount = cancelCollectShopRequestControl.getRequests().size();
        List<BlockRequest> needDeleteCollectRequest = new ArrayList<>();
        List<BlockRequest> needDeleteCancelRequest = new ArrayList<>();
        // Each collect request is paired with the first not-yet-paired cancel request whose shop
        // id matches; the break and the contains check keep every request in at most one pair.
        // TextUtils.equals treats two null ids as equal. Example: collects for shops A and B with
        // cancels for B and C leave collect A and cancel C.
        for (int i = 0; i < collectCount; i++) {
            BlockRequest collectRequest = blockRequestList.get(i);
            CollectShopRequest collectShopRequest = JsonUtil.fromJson((String) collectRequest.param, CollectShopRequest.class);
            for (int j = 0; j < cancelCollectCount; j++) {
                BlockRequest cancelRequest = cancelCollectShopRequestControl.getRequests().get(j);
                if (needDeleteCancelRequest.contains(cancelRequest)) {
                    continue;
                }
                CollectShopRequest cancelCollectShopRequest = JsonUtil.fromJson((String) cancelRequest.param, CollectShopRequest.class);
                if (TextUtils.equals(collectShopRequest.getShopId(), cancelCollectShopRequest.getShopId())) {
                    needDeleteCollectRequest.add(collectRequest);
                    needDeleteCancelRequest.add(cancelRequest);
                    break;
                }
            }
        }
        // Removal waits until both loops end so the indexes and counts used above stay valid;
        // removeAll drops every element equal to a paired one.
        blockRequestList.removeAll(needDeleteCollectRequest);
        cancelCollectShopRequestControl.getRequests().removeAll(needDeleteCancelRequest);
    }
}
