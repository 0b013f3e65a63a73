package com.jalnelix.live.pull.activity;

import android.content.Intent;
import android.view.View;

/**
 * Share: tells the room that the viewer shares it, then offers the live's title and stream to the
 * apps that share text.
 */
final class ShareClickListener implements View.OnClickListener {
    private final PullStreamActivity activity;

    ShareClickListener(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendShareMessage();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, String.valueOf(activity.liveTitleText) + " " + String.valueOf(activity.streamAddress));
        activity.startActivity(Intent.createChooser(send, null));
    }
}
