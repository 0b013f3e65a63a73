/*
 * Reports this horizontal scroller's state (touch drag, fling, idle) to every registered listener.
 * Each ACTION_MOVE reports TOUCH_SCROLL and stops any pending poll. ACTION_UP or ACTION_CANCEL
 * starts a poll that compares getScrollX() with the last sample every FLING_DUR ms. While the
 * position keeps changing the poll reports FLING and reschedules itself; once it holds still it
 * reports IDLE and stops. Every touch is also shown to RollViewInterruptHelper before normal
 * dispatch.
 */
package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.jalnelix.lib.pulltorefresh.util.RollViewInterruptHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明:可以监听当前状态的HorizontalScrollView
 */

public class MyHorizontalScrollView extends HorizontalScrollView {

    private final static String TAG = "MyHorizontalScrollView";

    public enum ScrollType {
        IDLE,
        //手指触摸滚动
        TOUCH_SCROLL,
        // 惯性滑行
        FLING
    }

    /**
     * The int passed is the last stored currentX sample, not the live scroll position, so during a
     * fling it lags one poll behind.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType, int l);
    }

    private RollViewInterruptHelper rollViewInterruptHelper;

    /**
     * 订阅者列表
     */
    private List<ScrollViewListener> mScrollViewListeners = new ArrayList<ScrollViewListener>();

    /**
     * 检测滑动状态的间隔（毫秒）
     */
    private static final int FLING_DUR = 1000;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rollViewInterruptHelper = new RollViewInterruptHelper(this,context);
    }

    /**
     * Stays -1 until the first poll stores getScrollX(); only scrollRunnable updates it.
     */
    private int currentX = -1;

    public int getCurrentX() {
        return currentX;
    }

    private ScrollType scrollType = ScrollType.IDLE;

    /**
     * Example: the stored sample is 0 and getScrollX() is 120, so it reports FLING with 0, stores
     * 120 and reposts; a second later at 120 it reports IDLE with 120 and stops.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == currentX) {
                scrollType = ScrollType.IDLE;
                notifyScrollStatge(scrollType, currentX);
                // Also drops any other pending copy of this runnable, such as one posted by a
                // second lift.
                mHandler.removeCallbacks(this);
            } else {
                scrollType = ScrollType.FLING;
                notifyScrollStatge(scrollType, currentX);
                currentX = getScrollX();
                mHandler.postDelayed(this, FLING_DUR);
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so polls run
     * on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * 设置滚动接口
     *
     * @param scrollViewListener
     */
    @Deprecated
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        // Adds rather than replaces, so earlier listeners keep receiving events; a listener added
        // twice is notified twice.
        mScrollViewListeners.add(scrollViewListener);
    }

    /**
     * 注册一个订阅者
     *
     * @param listener
     */
    public void addScrollViewListener(ScrollViewListener listener) {
        mScrollViewListeners.add(listener);
    }

    /**
     * 注销一个订阅者
     *
     * @param listener
     */
    public boolean removeScrollViewListener(ScrollViewListener listener) {
        // A null listener is rejected here; List.remove drops only the first matching
        // registration.
        if (listener == null) {
            return false;
        }

        return mScrollViewListeners.remove(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Fires on every move event, so listeners get a stream of TOUCH_SCROLL calls
                // during one drag; removing the callback stops a poll left running from an earlier
                // lift.
                scrollType = ScrollType.TOUCH_SCROLL;
                notifyScrollStatge(scrollType, currentX);
                mHandler.removeCallbacks(scrollRunnable);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Polling starts right away on lift or cancel. The first check compares against
                // the sample left by the previous poll, so a moved view reports FLING at least
                // once.
                mHandler.post(scrollRunnable);
                break;
            default:
                break;
        }

        // The parent always handles the event too, so the built-in drag and fling still happen and
        // the poll only observes them.
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper's return value is ignored, so it cannot stop normal dispatch here.
        if(rollViewInterruptHelper!=null) rollViewInterruptHelper.isHandledEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Calls listeners in registration order; adding or removing a listener from inside a callback
     * would make the ArrayList iterator throw ConcurrentModificationException.
     */
    private void notifyScrollStatge(ScrollType stateType, int l) {
        if (!mScrollViewListeners.isEmpty()) {
            for (ScrollViewListener listener : mScrollViewListeners) {

                listener.onScrollChanged(stateType, l);
            }
        }
    }
}
