package com.jalnelix.live.push.activity;

import android.content.Intent;
import android.view.View;

/**
 * Share: offers the live's title to the apps that share text.
 */
final class ShareClickListener implements View.OnClickListener {
    private final PushStreamActivity activity;

    ShareClickListener(PushStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, String.valueOf(activity.titleText.getText()));
        activity.startActivity(Intent.createChooser(send, null));
    }
}
