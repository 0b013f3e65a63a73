package com.fenvolin.qualator.buyer.fragment.attention;

import androidx.fragment.app.Fragment;

import com.fenvolin.qualator.buyer.model.feed.NewFeedCountBean;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

/**
 * The counts of new follow dynamics and group news: the home page's dots on those tabs follow them
 * while the page is there. A failed ask leaves the dots as they are.
 */
class FeedCountCallback extends ThorLifecycleCallback<NewFeedCountBean> {
    private final HomeAttentionFragment page;

    FeedCountCallback(Fragment owner, HomeAttentionFragment page) {
        super(owner);
        this.page = page;
    }

    @Override
    public void onSuccessWithLifecycle(ThorStatus status, NewFeedCountBean result) {
        page.updateFeedDot(result);
        page.updateGroupDot(result);
    }

    @Override
    public void onFailureWithLifecycle(ThorException e) {
    }
}
