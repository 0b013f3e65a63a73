package com.fenvolin.qualator.buyer.view.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fenvolin.qualator.buyer.model.feed.SupportTweetFeedBeanVap;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.fenvolin.qualator.buyer.model.BoolSuccessResult;
import com.jalnelix.android.wdb.follow.util.FeedDeleter;

/**
 * The delete button that a feed detail header shows its author: deletes the feed through the
 * follow feed's FeedDeleter and closes the detail page once the gateway has deleted it.
 */
class DeleteClickListener implements View.OnClickListener {

    private final AbstractFeedDetailHeader<?> header;
    private final SupportTweetFeedBeanVap vap;

    DeleteClickListener(AbstractFeedDetailHeader<?> header, SupportTweetFeedBeanVap vap) {
        this.header = header;
        this.vap = vap;
    }

    @Override
    public void onClick(View view) {
        FeedDeleter.deleteFeed(vap.authorInfo.authorId, AppUtil.getFeedIdByFeed(vap), new ThorCallback<BoolSuccessResult>() {
            @Override
            public void onSuccess(ThorStatus status, BoolSuccessResult result) {
                Context context = header.getContext();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(header.getContext(), "删除失败");
            }
        });
    }
}
