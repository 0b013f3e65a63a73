/*
 * A horizontal scroll view that reports its scroll state to one listener. It reports TOUCH_SCROLL
 * on each finger move, then, once the finger lifts, FLING or IDLE from a check repeated every
 * second. The check compares the current scrollX with the last sample in lastScrollX and reposts
 * itself until two samples match. Every touch event is also handed to the interrupt helper before
 * normal dispatch.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.jalnelix.lib.pulltorefresh.util.RollViewInterruptHelper;

/**
 * Description: my custom horizontal scrollView
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private ScrollListener scrollListener;
    private int lastScrollX = -1;
    private ScrollType scrollType = ScrollType.IDLE;
    /**
     * Example: a lift at scrollX 300 with lastScrollX still -1 reports FLING with -1 and stores
     * 300. If the view is still at 300 a second later, IDLE is reported with 300 and polling
     * stops.
     */
    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            if(getScrollX() == lastScrollX) {
                scrollType = ScrollType.IDLE;
                if(scrollListener != null) {
                    scrollListener.onScrollChanged(scrollType, lastScrollX);
                }
                handler.removeCallbacks(this);
            }else {
                scrollType = ScrollType.FLING;
                if(scrollListener != null) {
                    scrollListener.onScrollChanged(scrollType, lastScrollX);
                }
                lastScrollX = getScrollX();
                handler.postDelayed(this, 1000);
            }

        }
    };
    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the view.
     */
    private Handler handler = new Handler();
    private RollViewInterruptHelper interruptHelper;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        interruptHelper = new RollViewInterruptHelper(this, context);
    }

    public void setScrollViewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Touch moves report TOUCH_SCROLL and cancel any pending poll. ACTION_UP or ACTION_CANCEL
     * starts polling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                scrollType = ScrollType.TOUCH_SCROLL;
                if(scrollListener != null) {
                    // Reports the last polled position, not the current scrollX.
                    scrollListener.onScrollChanged(scrollType, lastScrollX);
                }
                // Cancels polling while the finger moves, so no IDLE or FLING is reported
                // mid-drag.
                handler.removeCallbacks(scrollChecker);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handler.post(scrollChecker);
                break;
            default:break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper's return value is ignored, and the event always continues to the normal
        // dispatch.
        if (interruptHelper != null)
            interruptHelper.isHandledEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public interface ScrollListener {
        void onScrollChanged(ScrollType scrollState, int scrollX);
    }

    public enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }
}
