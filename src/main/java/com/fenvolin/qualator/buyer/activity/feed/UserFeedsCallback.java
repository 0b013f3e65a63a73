package com.fenvolin.qualator.buyer.activity.feed;

import android.app.Activity;

/**
 * The answer to a page of another author's dynamics, for the profile page; handled as the
 * user's own (MineFeedsCallback).
 */
class UserFeedsCallback extends MineFeedsCallback {

    UserFeedsCallback(Activity activity, ProfileFeedFlowActivity page, int loadType) {
        super(activity, page, loadType);
    }
}
