package com.fenvolin.qualator.buyer.view.feed;

import android.view.View;

import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.model.feed.SupportTweetFeedBeanVap;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.fenvolin.qualator.buyer.model.feed.FeedLikeResultVAP;
import com.jalnelix.android.wdb.follow.util.LikeManager;

/**
 * The like button of a feed detail header: likes the feed, or takes the like back when the user
 * already likes it, through the follow feed's LikeManager; the header counts it once the gateway
 * agrees. A user who is not signed in is sent to the login page.
 */
class LikeClickListener implements DynamicMessageShareAndZan.OnActionClickListener {

    private final AbstractFeedDetailHeader<?> header;
    private final SupportTweetFeedBeanVap vap;

    LikeClickListener(AbstractFeedDetailHeader<?> header, SupportTweetFeedBeanVap vap) {
        this.header = header;
        this.vap = vap;
    }

    @Override
    public void onClick(View view) {
        if (!AppUtil.checkLogin(view.getContext(), null)) {
            return;
        }
        LikeManager.LikeTarget target = new LikeManager.LikeTarget();
        target.feedId = AppUtil.getFeedIdByFeed(vap);
        target.userId = AccountStore.getUserId(view.getContext());
        target.toUserId = vap.authorInfo.authorId;
        final boolean liked = vap.currentUserInfo.isLike == 1;
        ThorCallback<FeedLikeResultVAP> callback = new ThorCallback<FeedLikeResultVAP>() {
            @Override
            public void onSuccess(ThorStatus status, FeedLikeResultVAP result) {
                if (liked) {
                    header.unlike();
                } else {
                    header.like();
                }
            }

            @Override
            public void onFailure(ThorException e) {
            }
        };
        if (liked) {
            LikeManager.getInstance().unlike(target, callback);
        } else {
            LikeManager.getInstance().like(target, callback);
        }
    }
}
