package com.jalnelix.live.push.activity;

import android.view.View;

/**
 * The toolbar's back arrow leaves the list.
 */
final class MyLiveBackClickListener implements View.OnClickListener {
    private final MyLiveListActivity activity;

    MyLiveBackClickListener(MyLiveListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
