package com.fenvolin.qualator.buyer.activity.feed;

import android.view.View;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;

/**
 * The too-little-score dialog's confirm button: opens the page where the user gets more score
 * (the cost answer's buyUrl).
 */
class ConfirmClickListener implements View.OnClickListener {

    private final AggregationFeedFlowActivity activity;

    ConfirmClickListener(AggregationFeedFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.costInfo != null) {
            HybridRouter.openUrl(activity, activity.costInfo.buyUrl);
        }
    }
}
