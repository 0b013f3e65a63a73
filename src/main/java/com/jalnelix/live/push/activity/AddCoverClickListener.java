package com.jalnelix.live.push.activity;

import android.content.Intent;
import android.view.View;

/**
 * Picks a cover picture from the gallery (request 200, which crops it).
 */
final class AddCoverClickListener implements View.OnClickListener {
    private final CreateLiveActivity activity;

    AddCoverClickListener(CreateLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType("image/*");
        activity.startActivityForResult(pick, 200);
    }
}
