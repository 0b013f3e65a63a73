/*
 * Queues feed like requests, sends each to feedLike, and can drop pairs that cancel each other out
 * before sending.
 */
package com.fenvolin.qualator.buyer.network.blockrequest;

import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.model.blockrequest.BlockRequest;
import com.fenvolin.qualator.buyer.request.feed.FeedLikeParam;
import com.fenvolin.qualator.buyer.util.JsonUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;

import java.util.ArrayList;
import java.util.List;

public class ZanRequestControl extends BlockRequestControl {

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void doUpdateRequest(BlockRequest request) {
        FeedLikeParam req = JsonUtil.fromJson((String) request.param, FeedLikeParam.class);
        VapService.getAresServer().feedLike(req, new FeedLikeCallback(ZanRequestControl.this));
    }

    /**
     * Needs at least two requests. Two requests with the same feed id and different status form a
     * pair and both are removed; duplicates with equal status are kept. Each request is matched
     * only to the first later unpaired one. Example: statuses X, Y, X on one feed remove the first
     * two and keep the third.
     */
    public void mergeRequest() {
        if (blockRequestList != null && blockRequestList.size() > 1) {
            int count = blockRequestList.size();
            List<BlockRequest> needDelete = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                BlockRequest request = blockRequestList.get(i);
                if (needDelete.contains(request)) {
                    continue;
                }
                FeedLikeParam target = JsonUtil.fromJson((String) request.param, FeedLikeParam.class);
                for (int j = i+1; j < count; j++) {
                    BlockRequest requestNew = blockRequestList.get(j);
                    if (needDelete.contains(requestNew)) {
                        continue;
                    }
                    FeedLikeParam source = JsonUtil.fromJson((String) requestNew.param, FeedLikeParam.class);
                    if (TextUtils.equals(target.getFeedId(), source.getFeedId())
                            && !TextUtils.equals(target.getStatus(), source.getStatus())) {
                        needDelete.add(request);
                        needDelete.add(requestNew);
                        break;
                    }

                }
            }
            // Deleting only after the scan keeps the index loop over count valid.
            if (needDelete.size() > 0) {
                blockRequestList.removeAll(needDelete);
            }
        }

    }
}
