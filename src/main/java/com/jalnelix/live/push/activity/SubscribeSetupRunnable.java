package com.jalnelix.live.push.activity;

import com.jalnelix.live.push.func.util.LiveLogger;

/**
 * Notes in the log which live's topics the room subscribes.
 */
final class SubscribeSetupRunnable implements Runnable {
    private final PushStreamActivity activity;

    SubscribeSetupRunnable(PushStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LiveLogger.log("subscribe topics of live " + activity.liveId);
    }
}
