/*
 * A list that scrolls itself on a timer and ignores touches. start posts AutoScrollTask, which
 * smooth-scrolls to the next position every POLL_INTERVAL_MS and posts itself again while started
 * and polling are both true. stop clears polling and removes pending posts, and release also drops
 * the task's view reference so later runs return at once. While a scroll settles,
 * onScrollStateChanged captures the first visible item and the one after it. onScrolled scales and
 * crossfades those two items by the accumulated dy, and the idle state clears them.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.lang.ref.WeakReference;

/**
 * 支持轮播的recyclerView
 */
public class AutoPollRecyclerView extends RecyclerView {

    private static final String TAG = "AutoPollRecyclerView";
    private static final long POLL_INTERVAL_MS = 2000L;
    private LinearLayoutManager layoutManager;
    private AutoScrollTask pollTask;
    /**
     * Set by start and never cleared by stop, so onVisibilityChanged can resume polling after the
     * view becomes visible again.
     */
    private boolean started;
    /**
     * True while a poll post is meant to be pending; stop and GONE visibility clear it.
     */
    private boolean polling;
    private int firstVisiblePosition;
    private int scrollOffset;
    private View firstView;
    private View secondView;

    public AutoPollRecyclerView(Context context) {
        super(context);
        pollTask = new AutoScrollTask(this);
    }

    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pollTask = new AutoScrollTask(this);
    }

    public AutoPollRecyclerView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pollTask = new AutoScrollTask(this);
    }

    public void start() {
        // stop existing poll tasks, if there are any
        if (polling) {
            stop();
        }
        // flip polling state
        started = true;
        polling = true;
        postDelayed(pollTask, POLL_INTERVAL_MS);
    }

    public void stop() {
        polling = false;
        removeCallbacks(pollTask);
    }

    public void release() {
        stop();
        if (pollTask != null) {
            pollTask.clearViewRef();
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // This cast throws for any manager that is not a LinearLayoutManager, which the scroll
        // handlers depend on.
        layoutManager = (LinearLayoutManager) layout;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE) {
            Log.i(TAG, "SCROLL_STATE_IDLE");
            firstView = null;
            secondView = null;
            scrollOffset = 0;
        } else if (state == SCROLL_STATE_DRAGGING) {
            Log.i(TAG, "SCROLL_STATE_DRAGGING");
        } else if (state == SCROLL_STATE_SETTLING) {
            Log.i(TAG, "SCROLL_STATE_SETTLING");
            // When settling starts, the leading item is set to full alpha and the next item to
            // half alpha, the values onScrolled blends from at ratio 0.
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            firstView = layoutManager.findViewByPosition(firstVisiblePosition);
            if (firstView != null) {
                firstView.setAlpha(1f);
            }
            secondView = layoutManager.findViewByPosition(firstVisiblePosition+1);
            if (secondView != null) {
                secondView.setAlpha(0.5f);
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        Log.i(TAG, dy+"");
        if (firstView == null) {
            return;
        }
        // One full step is taken as the first item's height plus 10 dp. Example: a 100 px item at
        // density 3 gives 130 px, and after dy totals 65 the ratio is 0.5, so the incoming item
        // reaches scale 1.125 and alpha 0.75 while the outgoing one drops to 1.125 and 0.75.
        int height = firstView.getHeight() + AppUtil.DensityUtil.dip2px(getContext(), 10);

        scrollOffset = scrollOffset + dy;
        float ratio = scrollOffset * 1.0f/height;
        Log.i("ratio", ratio+"");
        float scale1 = 1 + 0.25f * ratio;
        // The ratio is computed before this check, but nothing is scaled unless both captured
        // views exist.
        if (secondView == null) {
            return;
        }
        // Pivot at the left edge and vertical middle, so scaling grows the item rightward and
        // evenly up and down.
        secondView.setPivotX(0f);
        secondView.setPivotY(height/2);
        secondView.setScaleY(scale1);
        secondView.setScaleX(scale1);
        secondView.setAlpha(0.5f + 0.5f * ratio);

        firstView.setPivotX(0f);
        firstView.setPivotY(height/2);
        firstView.setScaleY(1.25f - 0.25f * ratio);
        firstView.setScaleX(1.25f - 0.25f * ratio);
        firstView.setAlpha(1.0f - 0.5f * ratio);

    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Keeps the horizontal fling velocity and passes zero for the vertical one.
        return super.fling(velocityX, 0);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 不可见时停止轮播，否则按之前的状态恢复轮播
        if (visibility == GONE) {
            stop();
        } else {
            // Removes any queued task first so that at most one poll chain is pending.
            if(polling){
                stop();
            }
            if(started){
                polling = true;
                postDelayed(pollTask, POLL_INTERVAL_MS);
            }
        }
    }

    public class AutoScrollTask implements Runnable {

        private final WeakReference<AutoPollRecyclerView> viewRef;
        /**
         * Starts at 1 because item 0 is already on screen. start does not reset it, so a restarted
         * poll continues from the position it reached.
         */
        private int nextPosition = 1;

        AutoScrollTask(AutoPollRecyclerView view) {
            viewRef = new WeakReference<>(view);
        }

        public void clearViewRef() {
            viewRef.clear();
        }

        @Override
        public void run() {
            // The weak reference keeps a queued post from holding the view alive, and after
            // release or collection the run does nothing.
            AutoPollRecyclerView view = viewRef.get();
            if (null == view) {
                return;
            }

            if (view.polling && view.started) {
                view.smoothScrollToPosition(nextPosition);
                nextPosition++;
                // schedule the next scroll
                view.postDelayed(view.pollTask, POLL_INTERVAL_MS);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 忽略触摸事件
        return false;
    }
}
