package com.jalnelix.live.push.activity;

import android.content.DialogInterface;

/**
 * The anchor gave up creating or updating: the page closes.
 */
final class GiveUpConfirmListener implements DialogInterface.OnClickListener {
    private final CreateLiveActivity activity;

    GiveUpConfirmListener(CreateLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CreateLiveActivity.callSuperBackPressed(activity);
    }
}
