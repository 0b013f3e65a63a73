package com.jalnelix.live.push.activity;

import android.view.View;

/**
 * After the first layout: the bottom panel starts hidden, as back leaves it.
 */
final class InitLayoutRunnable implements Runnable {
    private final PushStreamActivity activity;

    InitLayoutRunnable(PushStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bottomLayout.setVisibility(View.GONE);
    }
}
