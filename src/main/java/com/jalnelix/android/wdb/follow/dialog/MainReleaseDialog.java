package com.jalnelix.android.wdb.follow.dialog;

import android.app.Activity;

/**
 * The publish entry the main tabs open on the follow tab (link parameter show_dynamic_dialog=1):
 * runs the same publish checks and routes as FeedSendDialogNew, from the follow page, and leaves
 * the main tabs open.
 */
public class MainReleaseDialog extends FeedSendDialogNew {

    public static final String FROM_FOLLOW = "1";

    public static void showFromMainActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FeedPublishHelper helper = new FeedPublishHelper(activity);
        helper.setFromFollow(FROM_FOLLOW);
        helper.publish(null);
    }
}
