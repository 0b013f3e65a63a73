package com.fenvolin.qualator.buyer.activity.feed;

import android.view.View;

/**
 * The score tip's button: the user has read what posting costs and goes on to pick the pictures.
 */
class ScoreTipClickListener implements View.OnClickListener {

    private final AggregationFeedFlowActivity activity;

    ScoreTipClickListener(AggregationFeedFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openReturnFeedsPicker();
    }
}
