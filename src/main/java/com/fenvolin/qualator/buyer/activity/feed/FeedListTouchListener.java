package com.fenvolin.qualator.buyer.activity.feed;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

/**
 * A touch on the feed detail's list puts the soft keyboard away, if one is open; the list still
 * handles the touch.
 */
class FeedListTouchListener implements View.OnTouchListener {

    private final WeakReference<Activity> activityRef;

    FeedListTouchListener(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Activity activity = activityRef.get();
        if (event.getAction() == MotionEvent.ACTION_DOWN && activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
        return false;
    }
}
