/*
 * Wraps a ScrollView so it reports its scroll state and scroll positions. The states are idle (0),
 * following the finger (1) and moving on its own (2). Touch callbacks keep isTouched current, and
 * onScrollChanged picks state 1 or 2 from it. After the finger lifts, a main-looper handler checks
 * every 80 ms until two checks in a row see the same scrollY, which sets state 0. Every state
 * change goes through setScrollState, so listeners hear only real transitions, and entering state
 * 0 or 1 also posts a report to the ScrollReportListener.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewWithListener extends ScrollView
{
    private boolean isTouched = false;  // 记录手指是否处于按压状态
    private OnScrollListener onScrollListener;
    private int scrollState = 0;  // ScrollView 当前处于的状态
    private ScrollReportListener scrollReportListener;
    /**
     * The callback runs on the main looper. Message 1 is the stop check and message 2 delivers a
     * scroll report.
     */
    private final DelayedMessageHandler handler = new DelayedMessageHandler(Looper.getMainLooper(), new Handler.Callback()
    {
        // The Y seen by the previous stop check. Integer.MIN_VALUE means there is none yet, so the
        // first check after a reset reschedules instead of declaring idle.
        private int lastY = Integer.MIN_VALUE;

        @Override
        public boolean handleMessage(Message msg)
        {
            final int y = getScrollY();

            if (msg.what == 1)
            {
                logDebug("handleMessage, lastY = " + lastY + ", y = " + y);

                /* 手指已抬起并且两次监测的Y方向滚动距离相同，则认为ScrollView已停止滚动 */
                if (!isTouched && (lastY == y))
                {
                    lastY = Integer.MIN_VALUE;
                    setScrollState(0);
                }
                else
                {
                    // The view is still moving or still touched, so remember y and check again.
                    // For example, checks at 300 and then 420 reschedule, and a further 420 ends
                    // the fling.
                    lastY = y;
                    scheduleScrollCheck();
                }
            }
            else
            {
                if (msg.what == 2 && scrollReportListener != null)
                {
                    scrollReportListener.onScrollReport(y);
                }
                // Returning false lets the Handler's own handleMessage see message 2 as well.
                // Message 1 is marked as handled by returning true.
                return false;
            }

            return true;
        }
    });

    public interface OnScrollListener
    {
        void onScrollStateChanged(ScrollViewWithListener scrollView, int scrollState);

        void onScrollChanged2(ScrollViewWithListener scrollView, boolean isTouched,
                              int l, int t, int oldL, int oldT);
    }

    public interface ScrollReportListener
    {
        void onScrollReport(int scrollY);
    }

    public ScrollViewWithListener(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollViewWithListener(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * 80ms 后进行一次检测，如果当前手指松开的情况下，有滚动变化则表示ScrollView处在滚动状态
     */
    private void scheduleScrollCheck()
    {
        // Dropping any pending check first keeps only one check queued, so repeated scroll events
        // push the check back instead of stacking up.
        handler.removeMessages(1);
        handler.sendMessageDelayed(1, 80);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener)
    {
        this.onScrollListener = onScrollListener;
    }

    public void setTriggerScrollViewReport(ScrollReportListener l)
    {
        this.scrollReportListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Only ACTION_DOWN matters here, because the intercept pass sees the down event before
        // touch handling.
        handleTouchDown(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Release and cancel both clear isTouched and start checking for the end of any fling.
        handleTouchUp(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        logDebug(String.format("onScrollChanged, isTouched = %s, " +
                "l: %d --> %d, t: %d --> %d", isTouched, oldl, l, oldt, t));

        // 手指按压并且ScrollView的Y轴有变化，则表示ScrollView正在配合手指滚动
        if (isTouched)
        {
            setScrollState(1);
        }
        else
        {
            // 手指未按压并且ScrollView的Y轴有变化，则表示ScrollView正在自动滚动
            setScrollState(2);
            // Each scroll step without a finger restarts the 80 ms countdown, so idle is reached
            // only once scrollY stops changing.
            scheduleScrollCheck();
        }

        if (onScrollListener != null)
        {
            onScrollListener.onScrollChanged2(this, isTouched, l, t, oldl, oldt);
        }
    }

    /**
     * 处理手指按压状态
     */
    private void handleTouchDown(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                logDebug("handleEvent, action = " + ev.getAction());
                isTouched = true;
                break;
        }
    }

    /**
     * 处理手指松开状态
     */
    private void handleTouchUp(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                logDebug("handleEvent, action = " + ev.getAction());
                isTouched = false;
                scheduleScrollCheck();
                break;
        }
    }

    /**
     * 设置 scrollState，并通知到 OnScrollListener
     *
     * @param scrollState  取值范围：0:空闲；1:接触态；2:惯性滑动中
     */
    private void setScrollState(int scrollState)
    {
        // A call with the current state does nothing, so neither listener hears about the same
        // state twice.
        if (this.scrollState != scrollState) {
            logDebug(String.format("---- onScrollStateChanged, state: %d --> %d", this.scrollState, scrollState));

            this.scrollState = scrollState;
            if (onScrollListener != null)
            {
                onScrollListener.onScrollStateChanged(this, scrollState);
            }
            if (scrollReportListener != null)
            {
                switch (scrollState)
                {
                    // Idle reports the resting position after 500 ms, state 1 reports at once, and
                    // state 2 posts no report.
                    case 0:
                        if (handler != null)
                            handler.sendMessageDelayed(2, 500);
                        break;

                    case 1:
                        if (handler != null)
                            handler.sendMessage(2);

                        break;
                }
            }
        }
    }

    /**
     * 打印调试信息
     */
    private void logDebug(String text)
    {
    }

}
