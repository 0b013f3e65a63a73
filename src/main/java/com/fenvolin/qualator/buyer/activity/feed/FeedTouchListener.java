package com.fenvolin.qualator.buyer.activity.feed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Scrolling a tag's feed list closes any row menu that is open; the list still handles the touch.
 */
class FeedTouchListener implements View.OnTouchListener {

    private final AggregationFeedFlowActivity activity;

    FeedTouchListener(AggregationFeedFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            activity.hideMoreFunctionButtons();
        }
        return false;
    }
}
