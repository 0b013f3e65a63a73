package com.jalnelix.live.push.activity;

import android.content.DialogInterface;

/**
 * The anchor confirmed ending the live: the server is told (the screen closes when it answers).
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
    private final PushStreamActivity activity;

    ExitConfirmListener(PushStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!activity.stopPending) {
            activity.stopPending = true;
            activity.stopLive();
        }
    }
}
