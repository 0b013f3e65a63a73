package com.fenvolin.qualator.buyer.network.collect;

import com.fenvolin.qualator.buyer.model.feed.FeedLikeResultVAP;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.android.wdb.follow.request.FeedLikeParam;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.b.GatewayCall;

import melrelor.feedapi.FeedApiProvider;

/**
 * Likes and unlikes a feed for the signed-in user through the gateway's feed like call; the answer
 * (a FeedLikeResultVAP) or the failure goes to a vap callback.
 */
public final class CollectService {
    private static final String LIKE_PATH = "/ares/feed.like/1.1";
    private static final CollectService INSTANCE = new CollectService();

    /** What is liked: the feed's id (itemType says the kind of thing; feeds only here). */
    public static class LikeRequest {
        public String token;
        public String itemId;
        public String itemType;
    }

    private CollectService() {
    }

    public static CollectService getInstance() {
        return INSTANCE;
    }

    public void like(LikeRequest request, BaseVapCallback callback) {
        send(request, "1", callback);
    }

    public void unlike(LikeRequest request, BaseVapCallback callback) {
        send(request, "0", callback);
    }

    private void send(LikeRequest request, String status, final BaseVapCallback callback) {
        FeedLikeParam param = new FeedLikeParam();
        param.setFeedId(request.itemId);
        param.setStatus(status);
        final GatewayCall call = new GatewayCall(LIKE_PATH);
        FeedApiProvider.getFeedApi().likeFeed(param, new ThorCallback<FeedLikeResultVAP>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, FeedLikeResultVAP result) {
                callback.onResponse(call, result);
            }

            @Override
            public void onFailure(ThorException ex) {
                Status s = new Status(ex.getCode(), ex.getMessage(), ex.getDescription());
                s.setSubCode(ex.getSubCode());
                callback.onError(call, s);
            }
        });
    }
}
