/*
 * Settles touch conflicts between a scrolling view and its pull-to-refresh ancestors. The owning
 * view passes its touch events to handleTouchEvent. On first use, that method walks the parent
 * chain once to collect WdPtrFramLayout ancestors, and it does nothing when there are none. On a
 * down event it asks the intercept target to stop intercepting. On a move it compares the distance
 * on each axis with the touch slop and slopeRatio, and lets the target intercept again when the
 * gesture runs across the view's own axis. Up and cancel end the gesture. Every request goes
 * through the target set by setInterceptTarget, so nothing reaches the parents until it is set.
 */
package com.jalnelix.android.wdb.buyertip.widget;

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
 * 解决RollView 与父容器左右滑动冲突的方法
 */
public class FixRollViewInterruptHelper {

    private static final String TAG = "RollViewInterrupt";

    /**
     * 水平滚动,表示当前RollView水平滚动(左右)
     * 垂直滚动,表示当前RollView垂直滚动(上下)
     */
    public enum ScrollAxis {
        ROLL_HORIZONTAL, VERTICAL
    }

    /**
     * 手指按下时的位置
     */
    private float downX = 0.0f;
    private float downY = 0.0f;

    /**
     * 当前手势是否是按下
     */
    private boolean touchActive = false;

    /**
     * 设置当前RollView 的滚动方向，默认是水平
     */
    private ScrollAxis scrollAxis;

    /**
     * Minimum movement in pixels before an axis is judged; it defaults to the system's scaled
     * touch slop.
     */
    private float touchSlop;

    /**
     * tan值，表示多大角度切换拦截
     */
    private float slopeRatio = 1.5f;
    /**
     * Set once a horizontal-mode gesture is judged horizontal, and kept until the gesture ends, so
     * later vertical drift cannot hand the gesture to the parent.
     */
    private boolean axisLocked = false;

    /**
     * View中滑动父控件查找的中断点
     */
    private ViewGroup interceptTarget;

    /**
     * 父布局，用于处理父布局和滑动控件之间的冲突
     */
    private List<ViewGroup> scrollParents;
    /**
     * Set by collectScrollParents and cleared by resetState; call resetState after the view moves
     * to another parent, so the next event walks the chain again.
     */
    private boolean parentsCollected;
    private View targetView;

    public FixRollViewInterruptHelper(View rollView, ScrollAxis scrollAxis, Context context) {
        this.targetView = rollView;

        // 设置滚动方向
        this.scrollAxis = scrollAxis;

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public FixRollViewInterruptHelper(View view, Context context) {
        this(view, ScrollAxis.ROLL_HORIZONTAL, context);
    }

    /**
     * 收集类型为WdPtrFramLayout的父控件
     */
    public void collectScrollParents() {
        // Ancestors are collected once until resetState is called. The walk covers the whole
        // parent chain.
        if (parentsCollected) return;

        parentsCollected = true;
        scrollParents = new ArrayList<ViewGroup>();

        // Adds each WdPtrFramLayout ancestor and stops at the root, where getParent returns null.
        ViewParent parent = targetView.getParent();
        do {
            if (parent == null) break;
            if (parent instanceof WdPtrFramLayout) {
                scrollParents.add((ViewGroup) parent);
            }
            parent = parent.getParent();

        } while (true);
    }

    public void resetState() {
        parentsCollected = false;
        if (scrollParents != null) {
            // Keeps the list object; collectScrollParents creates a new one on its next walk.
            scrollParents.clear();
        }
    }

    /**
     * 通过此方法配置中断点。
     */
    public void setInterceptTarget(ViewGroup interceptView) {
        interceptTarget = interceptView;
    }

    public float getTouchSlop() {
        return touchSlop;
    }

    public void setTouchSlop(float touchSlop) {
        this.touchSlop = touchSlop;
    }

    public float getSlopeRatio() {
        return slopeRatio;
    }

    public void setSlopeRatio(float slopeRatio) {
        this.slopeRatio = slopeRatio;
    }

    /**
     * 通过interceptTarget请求父布局是否拦截事件。
     */
    private void requestParentDisallow(boolean disallowIntercept) {
        if (interceptTarget != null) {
            // ViewGroup passes this flag on up through the target's own parents.
            interceptTarget.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    public boolean handleTouchEvent(MotionEvent event) {
        if (!parentsCollected) {
            /**
             * 搜索可以滚动的父布局
             */
            collectScrollParents();
        }
        // 当前父控件没有滑动父控件集合
        if (scrollParents == null || scrollParents.size() == 0) {
            // 不处理事件
            return false;
        }

        final int action = event.getAction();
        // 防止非按下事件未被处理导致父布局一直拦截事件
        if (action != MotionEvent.ACTION_DOWN && !touchActive) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 按下时禁止父布局拦截事件
                requestParentDisallow(true);
                axisLocked = false;

                // 设置按下时的位置
                downX = event.getX();
                downY = event.getY();

                touchActive = true;
                // Returning true on a down event claims the gesture for the caller.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After this, moves are ignored by the touchActive check above until the next down
                // event.
                downX = downY = 0;
                touchActive = false;
                axisLocked = false;

                return false;
            case MotionEvent.ACTION_MOVE:
                // 当前move 距离按下的位置
                float diff_x = event.getX() - downX;
                float diff_y = event.getY() - downY;

                if (scrollAxis == ScrollAxis.ROLL_HORIZONTAL) {
                    // With ratio 1.5 and slop 8, a move of x 10 and y 10 passes the slop, and 10 <
                    // 15, so the parent may intercept. A move of x 20 and y 10 locks the axis, and
                    // later moves never hand off. Until y passes the slop, nothing changes.
                    if (Math.abs(diff_y) >= touchSlop) {
                        if (Math.abs(diff_x) < Math.abs(slopeRatio * diff_y) && !axisLocked) {
                            // 滚动在y轴方向，让父布局拦截
                            requestParentDisallow(false);
                            return false;
                        } else {
                            axisLocked = true;
                        }
                    }
                    // Horizontal mode always returns false on a move; only the down event returns
                    // true.
                    return false;
                } else {
                    // Vertical mode has no lock, so each move is judged on its own. With x 20, y
                    // 10, ratio 1.5 and slop 8, 20 > 15, so the parent may intercept.
                    if (Math.abs(diff_x) > Math.abs(slopeRatio * diff_y) && Math.abs(diff_x) >= touchSlop) {
                        // 滚动在x轴方向，让父布局拦截
                        requestParentDisallow(false);
                        return false;
                    } else if (Math.abs(diff_y) >= touchSlop) {
                        // 在y轴方向，禁止父布局拦截
                        requestParentDisallow(true);
                    } else {
                        return false;
                    }
                }
                // Reached only in vertical mode, after the y distance passed the slop.
                return true;
        }

        return false;
    }
}
