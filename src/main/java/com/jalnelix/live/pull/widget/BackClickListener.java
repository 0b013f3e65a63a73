package com.jalnelix.live.pull.widget;

import android.app.Activity;
import android.view.View;

/**
 * The end page's back arrow leaves the live room.
 */
final class BackClickListener implements View.OnClickListener {
    private final LiveEndLayout layout;

    BackClickListener(LiveEndLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.getContext() instanceof Activity) {
            ((Activity) layout.getContext()).finish();
        }
    }
}
