package com.jalnelix.android.wdb.homepage.util;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.homepage.model.FeedLikeResultVAP;

import melrelor.api3.HomeThorApi;

/**
 * Praises a feed or cancels the praise. The callback may be null when the caller does not wait
 * for the answer.
 */
public class FavorUtil {
    private static volatile FavorUtil instance;

    /**
     * The feed, the praising user and the feed's author.
     */
    public static class Params {
        public String feedId;
        public String userId;
        public String authorId;
    }

    public static FavorUtil getInstance() {
        if (instance == null) {
            synchronized (FavorUtil.class) {
                if (instance == null) {
                    instance = new FavorUtil();
                }
            }
        }
        return instance;
    }

    public void praise(Params params, ThorCallback<FeedLikeResultVAP> callback) {
        send(params, FeedLikeService.STATUS_LIKE, callback);
    }

    public void cancelPraise(Params params, ThorCallback<FeedLikeResultVAP> callback) {
        send(params, FeedLikeService.STATUS_UNLIKE, callback);
    }

    private void send(Params params, String status, final ThorCallback<FeedLikeResultVAP> callback) {
        if (params == null) {
            return;
        }
        ThorManager.getInstance().getService(HomeThorApi.class).likeFeed(
                FeedLikeService.buildParam(params.feedId, params.authorId, status),
                new ThorCallback<FeedLikeResultVAP>() {
                    @Override
                    public void onSuccess(ThorStatus status, FeedLikeResultVAP result) {
                        if (callback != null) {
                            callback.onSuccess(status, result);
                        }
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }
}
