/*
 * Shows a draggable view as a system overlay window and reports its lifecycle through local
 * broadcasts. show marks the window as pending (status 1) and broadcasts that at once. After a
 * 3-second delay it adds the view to the WindowManager, unmutes the LiveSmallView and moves to
 * status 2. dismiss unwinds whichever state is current, either cancelling the delayed add or
 * removing the view, and broadcasts 0. The inner drag listener changes the same layoutParams that
 * were passed to addView and pushes each change with updateViewLayout.
 */
package com.jalnelix.android.wdb.melrelor.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fenvolin.lib.design.utils.DensityUtils;
import com.jalnelix.android.wdb.melrelor.widget.LiveSmallView;
import com.jalnelix.transaction.util.TransactionUtil;

public class FloatingWindow {

    private WindowManager windowManager;
    private LiveSmallView smallView;
    private View floatView;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Broadcast action and the int extra key that carries the status; receivers must use the same
     * strings.
     */
    private final String statusAction = "live_window_status";
    private final String resultExtra = "live_window_res";
    /**
     * 0 means not shown, 1 means the add is scheduled but not yet done, and 2 means the view is
     * attached to the WindowManager.
     */
    private int status = 0;
    /**
     * The no-argument Handler uses the constructing thread's Looper, so the delayed add in show
     * runs on that thread.
     */
    private Handler handler = new Handler();


    /**
     * Status and broadcast change before the delay, so isShowing is already true while the add
     * waits; LiveFloatUtil.initLiveWindow checks that before inflating another view.
     */
    public void show(Context context, View view, LiveSmallView liveSmallView) {
        status = 1;
        broadcastStatus(1);
        Log.i("LiveApp "," ShowingStatus showFloatingWindowView  "+ status);
        // Everything that touches the WindowManager is deferred into this runnable, which dismiss
        // cancels while status is 1.
        handler.postDelayed(new Runnable() {
            @Override
            public synchronized void run() {
                floatView = view;
                smallView = liveSmallView;
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                layoutParams = createLayoutParams(context);
                // Measuring with UNSPECIFIED fills in the view's measured size before it is
                // attached; the window itself uses the fixed width and height from
                // createLayoutParams.
                floatView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                floatView.setOnTouchListener(new DragTouchListener());
                // The overlay window types chosen in createLayoutParams need the
                // draw-over-other-apps permission to be held when this runs.
                windowManager.addView(floatView, layoutParams);
                status = 2;
                // The small player is unmuted only once the window is attached.
                smallView.setMute(false);
                Log.i("LiveApp "," ShowingStatus showFloatingWindowView  "+ status);
                broadcastStatus(2);
            }
        }, 3000);
    }


    /**
     * A pending show (1) counts as showing, so a scheduled but not yet added window still blocks
     * another show.
     */
    public boolean isShowing() {
        Log.i("LiveApp "," ShowingStatus isShowing  "+ status +" "+ (status == 2 || status == 1));
        return status == 2 || status == 1;
    }

    private WindowManager.LayoutParams createLayoutParams(Context context) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required from Android O onward; earlier releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Not focusable and not touch-modal, so keys and touches outside the 100 by 177 dp box
        // reach whatever is underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = DensityUtils.dip2px(context, 100);
        layoutParams.height = DensityUtils.dip2px(context, 177);
        // With END|BOTTOM gravity, x and y are offsets from the right and bottom edges: 40 dp in
        // from the right and 80 dp up from the bottom. This is why the drag listener negates
        // finger movement.
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        layoutParams.x = DensityUtils.dip2px(context, 40);
        layoutParams.y = DensityUtils.dip2px(context, 80);
        return layoutParams;
    }

    /**
     * Playback stops whatever the status. Status 1 cancels the pending add and status 2 removes
     * the attached view; both broadcast 0, while status 0 sends nothing.
     */
    public void dismiss() {
        if (smallView != null){
            smallView.stopPlay();
        }
        if (status == 0) {
            status = 0;
            Log.i("LiveApp "," ShowingStatus dismiss  "+ status);
        } else if (status == 1) {
            status = 0;
            Log.i("LiveApp "," ShowingStatus dismiss  "+ status);
            // Passing null clears every pending runnable on this handler, which here is the
            // delayed add from show.
            handler.removeCallbacksAndMessages(null);
            broadcastStatus(0);
        } else if(status == 2) {
            if (windowManager != null) {
                windowManager.removeView(floatView);
                status = 0;
                Log.i("LiveApp "," ShowingStatus dismiss  "+ status);
                broadcastStatus(0);
            } else {
                status = 0;
                Log.i("LiveApp "," ShowingStatus dismiss  "+ status);
                broadcastStatus(0);
            }
        }
    }

    /**
     * Sends the status through the app-local broadcast manager with CATEGORY_DEFAULT, so a
     * receiver's filter must match the action and also accept that category.
     */
    private void broadcastStatus(int status) {
        Intent intent = new Intent();
        intent.setAction(statusAction);
        intent.putExtra(resultExtra, status);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        TransactionUtil.getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Drags the window with the finger. Returns true once the touch has moved at least 5 px in
     * screen coordinates from the down point, so a drag is not also taken as a click. A tap returns
     * false and goes on to click handling.
     */
    private class DragTouchListener implements View.OnTouchListener {

        /**
         * Position at the previous event, used to move the window by the increment since then.
         */
        private int lastRawX;
        private int lastRawY;
        private boolean moved;
        /**
         * Position at ACTION_DOWN, used only for the 5 px drag threshold.
         */
        private int downX;
        private int downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Reset for each gesture, so a tap after a drag returns false again.
                    moved = false;
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int nowRawX = (int) event.getRawX();
                    int nowRawY = (int) event.getRawY();
                    // Negated because gravity is END|BOTTOM: moving the finger 10 px right lowers
                    // x by 10, so the window sits 10 px closer to the right edge and follows the
                    // finger.
                    layoutParams.x += -(nowRawX - lastRawX);
                    layoutParams.y += -(nowRawY - lastRawY);
                    windowManager.updateViewLayout(floatView, layoutParams);
                    lastRawX = nowRawX;
                    lastRawY = nowRawY;
                    float movedX = nowRawX - downX;
                    float movedY = nowRawY - downY;
                    // Example: down at (200, 300) and a move to (203, 306) gives |dy| = 6, which
                    // is at least 5, so moved becomes true and stays true until the next
                    // ACTION_DOWN.
                    if (Math.abs(movedX) >= 5 || Math.abs(movedY) >= 5) {
                        moved = true;
                    }
                    break;
                }

            }
            // ACTION_UP and any other action fall through and return the flag as it currently
            // stands.
            return moved;
        }

    }
}
