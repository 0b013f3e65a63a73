package com.jalnelix.android.wdb.homepage.util;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.wdb.homepage.model.FeedLikeParam;
import com.jalnelix.android.wdb.homepage.model.FeedLikeResultVAP;

import melrelor.api3.HomeThorApi;

/**
 * Likes a feed or takes the like back through the feed.like API.
 */
public class FeedLikeService {
    public static final String STATUS_LIKE = "1";
    public static final String STATUS_UNLIKE = "0";

    private static volatile FeedLikeService instance;

    /**
     * The feed and its author; token is the caller's login token.
     */
    public static class LikeParam {
        public String token;
        public String feedId;
        public String userId;
    }

    public static FeedLikeService getInstance() {
        if (instance == null) {
            synchronized (FeedLikeService.class) {
                if (instance == null) {
                    instance = new FeedLikeService();
                }
            }
        }
        return instance;
    }

    public void like(LikeParam param, ThorCallback<FeedLikeResultVAP> callback) {
        send(param, STATUS_LIKE, callback);
    }

    public void unlike(LikeParam param, ThorCallback<FeedLikeResultVAP> callback) {
        send(param, STATUS_UNLIKE, callback);
    }

    static FeedLikeParam buildParam(String feedId, String authorId, String status) {
        FeedLikeParam request = new FeedLikeParam();
        request.setFeedId(feedId);
        request.setAuthorId(authorId);
        request.setStatus(status);
        return request;
    }

    private void send(LikeParam param, String status, ThorCallback<FeedLikeResultVAP> callback) {
        if (param == null) {
            return;
        }
        ThorManager.getInstance().getService(HomeThorApi.class)
                .likeFeed(buildParam(param.feedId, param.userId, status), callback);
    }
}
