package com.jalnelix.live.pull.activity;

import android.content.Intent;
import android.view.View;

/**
 * Share: offers the playback's title and address to the apps that share text.
 */
final class ShareClickListener2 implements View.OnClickListener {
    private final PlayVideoActivity activity;

    ShareClickListener2(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, activity.liveTitle.getText() + " " + String.valueOf(activity.playbackAddress));
        activity.startActivity(Intent.createChooser(send, null));
    }
}
