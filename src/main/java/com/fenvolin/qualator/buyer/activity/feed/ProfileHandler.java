package com.fenvolin.qualator.buyer.activity.feed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The profile page's handler for the sign-in check: a message it gets (the user has signed in)
 * loads the dynamics again, while the page is still there.
 */
class ProfileHandler extends Handler {

    private final WeakReference<ProfileFeedFlowActivity> pageRef;

    ProfileHandler(ProfileFeedFlowActivity page, Looper looper) {
        super(looper);
        pageRef = new WeakReference<>(page);
    }

    @Override
    public void handleMessage(Message msg) {
        ProfileFeedFlowActivity page = pageRef.get();
        if (page != null && !page.isFinishing()) {
            page.refreshFeeds();
        }
    }
}
