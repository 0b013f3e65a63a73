package com.jalnelix.live.push.activity;

import android.view.View;

/**
 * The create button asks for the camera, microphone and storage, then opens the create page.
 */
final class CreateLiveButtonClickListener implements View.OnClickListener {
    private final MyLiveListActivity activity;

    CreateLiveButtonClickListener(MyLiveListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestCameraPermission("创建直播", 1);
    }
}
