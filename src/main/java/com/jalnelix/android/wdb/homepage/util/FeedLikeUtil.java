/*
 * Sends a like-status change for one feed to the server through the Thor API. Each method builds a
 * FeedLikeParam from a feed id, an author id and a status string, and calls likeFeed
 * asynchronously. Neither method returns or reports the outcome to its caller.
 */
package com.jalnelix.android.wdb.homepage.util;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.homepage.model.FeedLikeParam;
import com.jalnelix.android.wdb.homepage.model.FeedLikeResultVAP;
import com.jalnelix.android.wdb.homepage.model.PersonalCommonFeedBean;

import melrelor.api3.ThorApiProvider;

public class FeedLikeUtil {

    /**
     * Reads feedId and authorId straight from bean, so bean must not be null.
     */
    public static void likeFeed(final PersonalCommonFeedBean bean, final String status) {
        final FeedLikeParam param = new FeedLikeParam();
        param.setFeedId(bean.feedId);
        param.setAuthorId(bean.authorId);
        param.setStatus(status);

        ThorApiProvider.getApi().likeFeed(param, new ThorCallback<FeedLikeResultVAP>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, FeedLikeResultVAP feedLikeResultVAP) {
                int checkNum = feedLikeResultVAP.isLike;
                int op = Integer.parseInt(status);
            }

            @Override
            public void onFailure(ThorException e) {
            }
        });
    }

    /**
     * Same request as likeFeed, for callers that hold the ids but no PersonalCommonFeedBean.
     */
    public static void likeFeedById(final String feedId, final String authorId, final String status) {
        final FeedLikeParam param = new FeedLikeParam();
        param.setFeedId(feedId);
        param.setAuthorId(authorId);
        param.setStatus(status);

        ThorApiProvider.getApi().likeFeed(param, new ThorCallback<FeedLikeResultVAP>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, FeedLikeResultVAP feedLikeResultVAP) {
                int checkNum = feedLikeResultVAP.isLike;
                int op = Integer.parseInt(status);
            }

            @Override
            public void onFailure(ThorException e) {
            }
        });
    }
}
