package com.fenvolin.qualator.buyer.activity.feed;

import android.app.Activity;

import com.fenvolin.qualator.buyer.model.userfeeds.RespGetUserFeedsResult;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.vap.android.Status;

/**
 * The answer to a page of the signed-in user's own dynamics, for the profile page; the load type
 * (1 a refresh, 2 a next page) goes back with it.
 */
class MineFeedsCallback extends ActivityVapCallback<RespGetUserFeedsResult> {

    private final ProfileFeedFlowActivity page;
    private final int loadType;

    MineFeedsCallback(Activity activity, ProfileFeedFlowActivity page, int loadType) {
        super(activity);
        this.page = page;
        this.loadType = loadType;
    }

    @Override
    protected void onActivityResponse(RespGetUserFeedsResult result) {
        page.handleFeedsResult(result, loadType);
    }

    @Override
    protected void onActivityError(Status status) {
        page.handleFeedsError(status, loadType);
    }
}
