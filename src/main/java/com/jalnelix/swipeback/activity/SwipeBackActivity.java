/*
 * Activity base that lets SwipeWindowHelper see every touch first, so a swipe from the left edge
 * can trigger back. It also reports finishes and activity starts to ActivityStore.
 */
package com.jalnelix.swipeback.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeWindowHelper;
import com.vidan.android.navtomain.ActivityStore;

/**
 * 支持滑动返回
 *
 */

public class SwipeBackActivity extends Activity implements ISwipeBack {

    private SwipeWindowHelper swipeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        swipeHelper = new SwipeWindowHelper(this, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the helper consumes the event, because a drag or its release animation is in
        // progress, the normal dispatch to views is skipped.
        return swipeHelper.processTouchEvent(ev) ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean supportSlideBack() {
        return true;
    }

    @Override
    public void superEventDispatch(MotionEvent event) {
        // Lets the helper inject its synthetic cancel event through the normal dispatch path
        // without passing it back through processTouchEvent.
        super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this call the helper is no longer initialized, so its touch handling returns
        // false.
        swipeHelper.destroy();
    }

    @Override
    public void finish() {
        super.finish();
        // ActivityStore is told after the activity has been asked to finish.
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode,
                                         Bundle options) {
        // Here the start is recorded before the super call, while the other start overrides record
        // it after.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
