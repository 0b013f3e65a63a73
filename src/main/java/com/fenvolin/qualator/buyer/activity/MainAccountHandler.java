package com.fenvolin.qualator.buyer.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Takes the login fragment's answer (what: the result code, obj: its text) on the main looper
 * and hands it to MainAccountActivity, which answers its caller and closes.
 */
final class MainAccountHandler extends Handler {

    private final WeakReference<MainAccountActivity> activityRef;

    MainAccountHandler(MainAccountActivity activity, Looper looper) {
        super(looper);
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MainAccountActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MainAccountActivity.postResult(activity, msg.obj instanceof String ? (String) msg.obj : null, msg.what);
    }
}
