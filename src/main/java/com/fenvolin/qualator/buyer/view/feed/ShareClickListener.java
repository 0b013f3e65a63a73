package com.fenvolin.qualator.buyer.view.feed;

import android.view.View;

import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.wdb.share.view.ShareDialog;

/**
 * The share button of a feed detail header: opens the app's share channels; the channel picked
 * goes to the header's share listener (the header itself), which shares the feed.
 */
class ShareClickListener implements DynamicMessageShareAndZan.OnActionClickListener {

    private final AbstractFeedDetailHeader<?> header;

    ShareClickListener(AbstractFeedDetailHeader<?> header) {
        this.header = header;
    }

    @Override
    public void onClick(View view) {
        AppUtil.share(view.getContext(), new ShareDialog.OnShareListener() {
            @Override
            public void onShare(int shareType) {
                header.shareListener.onShareItemClick(shareType);
            }
        }, false);
    }
}
