/*
 * Reports its creation to the push service manager and sends each touch through a swipe-back
 * helper before normal dispatch; the helper receives this activity as both host and ISwipeBack
 * callback.
 */
package com.fenvolin.lib.gtpush;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.igexin.sdk.GTServiceManager;
import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeWindowHelper;

public class WakeEachActivity extends Activity implements ISwipeBack {

    private SwipeWindowHelper mSwipeWindowHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GTServiceManager.getInstance().onActivityCreate(this);
        mSwipeWindowHelper = new SwipeWindowHelper(this, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the helper consumes the event, standard dispatch is skipped.
        if (mSwipeWindowHelper.processTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; onCreate must have created it.
        mSwipeWindowHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void superEventDispatch(MotionEvent ev) {
        // Calls the base dispatch directly, bypassing this class's override so the helper is not
        // re-entered.
        super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean supportSlideBack() {
        // Always enables swipe-back for this activity.
        return true;
    }
}
