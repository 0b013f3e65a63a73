/*
 * Sends like and unlike requests for a feed and passes on the result. like and unlike build the
 * same parameter map and a TweetRecordBean that differ only in status, 1 or 0. sendLikeRequest
 * copies the feed id, author id and status into a FeedLikeParam and calls the feed API. The
 * caller's callback gets onSuccess only when the server's isLike matches the requested status;
 * failures always show a toast and are then passed on. The singleton is created eagerly when the
 * class loads.
 */
package com.jalnelix.android.wdb.follow.util;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.fenvolin.qualator.buyer.model.feed.FeedLikeResultVAP;
import com.fenvolin.qualator.buyer.model.feed.TweetRecordBean;
import com.jalnelix.android.wdb.follow.request.FeedLikeParam;
import melrelor.feedapi.FeedApiProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 点赞/取消
 */

public class LikeManager {

    /**
     * Sent as text in the status param; recordBean.status holds the same value as an int for
     * checking the reply.
     */
    public static final String LIKE_STATUS_ON = "1";
    public static final String LIKE_STATUS_OFF = "0";

    private static final LikeManager instance = new LikeManager();

    /**
     * Plain holder; each field is copied into the param map as is.
     */
    public static class LikeTarget{
        public String userId;
        public String feedId;
        public String toUserId;
    }

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_FEED_ID = "feed_id";
    private static final String KEY_TO_USER_ID = "to_user_id";
    private static final String KEY_STATUS = "status";

    public static LikeManager getInstance() {
        return instance;
    }


    private LikeManager() {}

    public void like(LikeTarget target, final ThorCallback<FeedLikeResultVAP> callback) {
        final TweetRecordBean recordBean = new TweetRecordBean();
        recordBean.feedId = target.feedId;
        recordBean.userId = target.userId;
        recordBean.toUserId = target.toUserId;
        // Status 1 here must agree with LIKE_STATUS_ON below, since the reply is checked against
        // this int.
        recordBean.status = 1;
        recordBean.result = 0;
        recordBean.systemTime = System.currentTimeMillis();

        Map<String, String> params = buildLikeParams(target);
        params.put(KEY_STATUS, LIKE_STATUS_ON);

        sendLikeRequest(params, recordBean, callback);
    }

    public void unlike(LikeTarget target, final ThorCallback<FeedLikeResultVAP> callback) {
        final TweetRecordBean recordBean = new TweetRecordBean();
        recordBean.feedId = target.feedId;
        recordBean.userId = target.userId;
        recordBean.toUserId = target.toUserId;
        // Status 0 pairs with LIKE_STATUS_OFF, as in like().
        recordBean.status = 0;
        recordBean.result = 0;
        recordBean.systemTime = System.currentTimeMillis();

        Map<String, String> params = buildLikeParams(target);
        params.put(KEY_STATUS, LIKE_STATUS_OFF);

        sendLikeRequest(params, recordBean, callback);
    }

    private Map<String, String> buildLikeParams(LikeTarget target) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_USER_ID, target.userId);
        params.put(KEY_FEED_ID, target.feedId);
        params.put(KEY_TO_USER_ID, target.toUserId);
        return params;
    }
    private void sendLikeRequest(Map<String, String> params, final TweetRecordBean recordBean, final ThorCallback<FeedLikeResultVAP> callback) {
        FeedLikeParam likeParam = new FeedLikeParam();
        // toUserId becomes the author id of the request.
        likeParam.setFeedId(params.get(KEY_FEED_ID));
        likeParam.setAuthorId(params.get(KEY_TO_USER_ID));
        likeParam.setStatus(params.get(KEY_STATUS));
        FeedApiProvider.getFeedApi().likeFeed(likeParam, new ThorCallback<FeedLikeResultVAP>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, FeedLikeResultVAP resultVAP) {
                // With no callback the reply is dropped before the status check, so no mismatch
                // toast is shown either.
                if (callback == null) {

                    return;
                }

                // 服务端返回的点赞状态与请求一致才算成功
                if (resultVAP.isLike == recordBean.status) {
                    callback.onSuccess(thorStatus, resultVAP);
                } else {
                    // Example: an unlike sends "0"; a reply with isLike 1 shows this toast, and
                    // the callback gets neither onSuccess nor onFailure.
                    ToastManager.appDefaultToast(Globals.getApplication(), "点赞失败");
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // The toast appears even when there is no callback.
                ToastManager.appDefaultToast(Globals.getApplication(), e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }
}
