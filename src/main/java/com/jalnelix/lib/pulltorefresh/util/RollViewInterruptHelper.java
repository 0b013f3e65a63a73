/*
 * Coordinates a scrolling child view with every WdPtrFramLayout above it during a touch gesture.
 * The owning view passes each event to isHandledEvent, which on first use collects those ancestors
 * through initViewParent. It then sends them a flag through setParentDisallowInterceptTouchEvent:
 * true on ACTION_DOWN, true or false on ACTION_MOVE, and false on ACTION_UP or ACTION_CANCEL. On a
 * move, the value depends on whether travel since the down point lies along the configured
 * ScrollAxis or clearly across it. The down point and mHandled persist between calls, so events
 * must arrive in gesture order, starting with a down.
 */
package com.jalnelix.lib.pulltorefresh.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jalnelix.lib.pulltorefresh.base.WdPtrFramLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动的view+刷新框架的事件拦截辅助类
 */
public class RollViewInterruptHelper {
    private static final String TAG = "RollViewInterrupt";
    /**
     * 判定拦截时两个方向移动距离的比例
     */
    private float interruptRadio = 1.5f;
    /**
     * 事件能够处理的移动的精度
     */
    private float mViewTouchSlop;
    /**
     * 上次点击x
     */
    private float mLastX;
    /**
     * 上次点击y
     */
    private float mLastY;
    /**
     * 事件已经处理
     */
    private boolean mHandled;
    /**
     * 滚动轴方向，默认横向
     */
    private ScrollAxis scrollAxes;

    public enum ScrollAxis {
        ROLL_HORIZONTAL, VERTICAL
    }

    /**
     * parent view
     */
    private List<ViewGroup> mScrollParentViews;
    /**
     * Set once the scan has run, even if it found nothing. An empty result is not rescanned until
     * resetAnalysised.
     */
    private boolean hasAnalysised;
    private View mChildView;

    public RollViewInterruptHelper(View childView, ScrollAxis axis, Context context) {
        this.mChildView = childView;
        this.scrollAxes = axis;

        // Starts as the platform's scaled touch slop; setmViewTouchSlop can override it.
        mViewTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    public RollViewInterruptHelper(View childView, Context context) {
        this(childView, ScrollAxis.ROLL_HORIZONTAL, context);
    }

    /**
     * Walks the whole parent chain to the root and keeps every WdPtrFramLayout, not only the
     * nearest.
     */
    public void initViewParent() {
        if (null == mScrollParentViews && !hasAnalysised) {
            hasAnalysised = true;
            mScrollParentViews = new ArrayList<>();
            ViewParent parent = mChildView.getParent();
            for (; parent != null; parent = parent.getParent()) {
                if (parent instanceof WdPtrFramLayout) {
                    mScrollParentViews.add((ViewGroup) parent);
                }
            }
        }
    }

    /**
     * Forces a fresh ancestor scan on the next event, for example after the child moves under
     * another parent.
     */
    public void resetAnalysised() {
        hasAnalysised = false;
        if (null != mScrollParentViews) {
            mScrollParentViews.clear();
        }
        mScrollParentViews = null;
    }

    public float getmViewTouchSlop() {
        return mViewTouchSlop;
    }

    public void setmViewTouchSlop(float mViewTouchSlop) {
        this.mViewTouchSlop = mViewTouchSlop;
    }

    public float getInterruptRadio() {
        return interruptRadio;
    }

    /**
     * Higher values demand a more clearly off-axis move before the flag is cleared.
     */
    public void setInterruptRadio(float interruptRadio) {
        this.interruptRadio = interruptRadio;
    }

    /**
     * Before the first scan there is no list, so nothing is sent.
     */
    private void setParentDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (null != mScrollParentViews) {
            for (ViewGroup scrollParent : mScrollParentViews) {
                if (scrollParent instanceof WdPtrFramLayout) {
                    WdPtrFramLayout rowwParent = (WdPtrFramLayout) scrollParent;
                    rowwParent.requestInterceptTouchEvent(disallowIntercept);
                }
            }
        }
    }

    /**
     * Returns true only on an ACTION_MOVE judged to be along the scroll axis. With no frame
     * ancestors it does nothing. Non-down events are ignored unless a down started the current
     * gesture.
     */
    public boolean isHandledEvent(MotionEvent ev) {
        if (!hasAnalysised) {
            initViewParent();
        }
        boolean isHandle = false;
        if (null != mScrollParentViews && mScrollParentViews.size() != 0) {
            int action = ev.getAction();
            if (action != MotionEvent.ACTION_DOWN && !mHandled) {
                return false;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (null != rollHookEventListener) {
                        rollHookEventListener.hookActionDown(ev);
                    }
                    setParentDisallowInterceptTouchEvent(true);
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                    mHandled = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves never update the down point, so these deltas accumulate over the whole
                    // gesture.
                    float moveX = ev.getX() - mLastX;
                    float moveY = ev.getY() - mLastY;
                    // Example with slop 8 on the horizontal axis. dx 10, dy 20 passes 20 > 15 and
                    // clears the flag. dx 12, dy 5 sets it and returns true. dx 10, dy 12 matches
                    // neither branch and returns false, leaving the flag as the down set it.
                    if (scrollAxes == ScrollAxis.ROLL_HORIZONTAL) {
                        //水平滚动，垂直方向半径检测
                        if (Math.abs(moveY) > Math.abs(interruptRadio * moveX) && Math.abs(moveY) >= mViewTouchSlop) {
                            //纵向
                            setParentDisallowInterceptTouchEvent(false);
                            break;
                        } else if (Math.abs(moveX) >= mViewTouchSlop && Math.abs(moveX) > Math.abs(moveY)) {
                            //横向
                            setParentDisallowInterceptTouchEvent(true);
                        } else {
                            return false;
                        }
                    } else {
                        //垂直滚动，水平方向半径检测
                        if (Math.abs(moveX) > Math.abs(interruptRadio * moveY) && Math.abs(moveX) >= mViewTouchSlop) {
                            // On this axis, any vertical travel past the slop sets the flag true
                            // without being compared to horizontal travel.
                            setParentDisallowInterceptTouchEvent(false);
                            break;
                        } else if (Math.abs(moveY) >= mViewTouchSlop) {
                            //纵向
                            setParentDisallowInterceptTouchEvent(true);
                        } else {
                            return false;
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (null != rollHookEventListener) {
                        rollHookEventListener.hookActionUp(ev);
                    }
                    // hookActionUp has already seen the event. Clearing mHandled makes later
                    // events wait for a new down.
                    mLastX = 0;
                    mLastY = 0;
                    mHandled = false;
                    setParentDisallowInterceptTouchEvent(false);
                    break;

            }
        }
        return isHandle;
    }

    public interface RollHookEventListener {
        public void hookActionDown(MotionEvent event);

        public void hookActionUp(MotionEvent event);
    }

    private RollHookEventListener rollHookEventListener;

    public RollHookEventListener getRollHookEventListener() {
        return rollHookEventListener;
    }

    public void setRollHookEventListener(RollHookEventListener rollHookEventListener) {
        this.rollHookEventListener = rollHookEventListener;
    }
}
