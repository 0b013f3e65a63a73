package com.jalnelix.live.push.activity;

import android.view.View;
import com.jalnelix.live.push.func.LiveTaskRunner;

/**
 * Switches between the front and back camera, off the main thread.
 */
final class ReverseCameraClickListener implements View.OnClickListener {
    private final PushStreamActivity activity;

    ReverseCameraClickListener(PushStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LiveTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                activity.streamingManager.switchCamera();
            }
        });
    }
}
