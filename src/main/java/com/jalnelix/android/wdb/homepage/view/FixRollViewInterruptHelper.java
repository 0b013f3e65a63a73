/*
 * Decides, per touch event, whether a scrolling view keeps a gesture or lets an ancestor take it,
 * by toggling requestDisallowInterceptTouchEvent on interceptParent. It acts only when the target
 * has at least one WdPtrFramLayout ancestor, collected lazily on the first event and again after
 * reset. On ACTION_DOWN it blocks parent interception and records the start point. Later moves
 * compare horizontal and vertical distance against touchSlop and slopRatio, following the chosen
 * ScrollAxis, until UP or CANCEL ends the gesture.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.base.WdPtrFramLayout;

import java.util.ArrayList;
import java.util.List;

public class FixRollViewInterruptHelper {

    private static final String TAG = "RollViewInterrupt";

    private float downX, downY;
    private float touchSlop;
    /**
     * Factor by which one axis must outweigh the other before the gesture is handed over.
     */
    private float slopRatio = 1.5f;

    private boolean intercepting;
    /**
     * Once a horizontal gesture is judged a roll, it stays with the target for the rest of the
     * gesture.
     */
    private boolean rollLocked = false;

    // 手势过程中切换拦截状态的父容器
    private ViewGroup interceptParent;

    // 目标View的下拉刷新祖先容器
    private List<ViewGroup> parentLayouts;

    // 是否已收集过祖先容器
    private boolean parentsCollected;


    private View targetView;


    private ScrollAxis scrollAxis;


    public enum ScrollAxis {
        ROLL_HORIZONTAL,
        VERTICAL,
    }

    public FixRollViewInterruptHelper(View view,  Context context) {
        this(view, ScrollAxis.ROLL_HORIZONTAL, context);
    }

    public FixRollViewInterruptHelper(View view, ScrollAxis scrollAxis, Context context) {
        this.targetView = view;
        this.scrollAxis = scrollAxis;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void collectParents() {
        if (!parentsCollected) {
            parentsCollected = true;
            parentLayouts = new ArrayList<>();

            ViewParent parent = targetView.getParent();
            while (parent != null) {
                if (parent instanceof WdPtrFramLayout) {
                    parentLayouts.add((ViewGroup) parent);
                }
                parent = parent.getParent();
            }
        }
    }

    /**
     * The next handleTouchEvent walks the parent chain again, for example after the view has moved
     * to a new parent.
     */
    public void reset(){
        parentsCollected = false;
        if (parentLayouts != null){
            parentLayouts.clear();
        }
    }

    public void setInterceptParent(ViewGroup interceptParent) {
        this.interceptParent = interceptParent;
    }

    public float getTouchSlop() {
        return touchSlop;
    }

    public void setTouchSlop(float touchSlop) {
        this.touchSlop = touchSlop;
    }

    public float getSlopRatio() {
        return slopRatio;
    }

    public void setSlopRatio(float slopRatio) {
        this.slopRatio = slopRatio;
    }

    private void requestDisallow(boolean disallow) {
        // With no interceptParent set, every request does nothing.
        if (interceptParent != null) {
            interceptParent.requestDisallowInterceptTouchEvent(disallow);
        }
    }


    public boolean handleTouchEvent(MotionEvent v) {
        if (!parentsCollected) {
            collectParents();
        }
        if (parentLayouts == null || parentLayouts.size() == 0) {
            return false;
        } else {
            int actionMasked = v.getAction();
            if (actionMasked == MotionEvent.ACTION_DOWN || intercepting) {
                switch (actionMasked) {
                    case MotionEvent.ACTION_DOWN:
                        requestDisallow(true);
                        rollLocked = false;
                        downX = v.getX();
                        downY = v.getY();
                        intercepting = true;
                        // Returning true for DOWN tells the caller the gesture is tracked; later
                        // moves never return true in horizontal mode.
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        downX = 0;
                        downY = 0;
                        intercepting = false;
                        rollLocked = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float deltaX = v.getX() - downX;
                        float deltaY = v.getY() - downY;
                        if (scrollAxis == ScrollAxis.ROLL_HORIZONTAL) {
                            // Horizontal mode acts only after the finger has moved vertically by
                            // touchSlop or more.
                            if (Math.abs(deltaY) >= touchSlop) {
                                if (targetView instanceof RecyclerView) {
                                    // For a RecyclerView that cannot scroll further in the drag's
                                    // direction, for example at its end while the finger moves
                                    // left, the parent may take the gesture.
                                    if (!targetView.canScrollHorizontally(deltaX > 0 ? -1: 1)) {
                                        requestDisallow(false);
                                        break;
                                    }
                                }
                                // For example, with touchSlop 8 and slopRatio 1.5, deltaX 10 and
                                // deltaY 9 gives 10 < 13.5, so the parent may intercept; deltaX 20
                                // locks the roll instead.
                                if (Math.abs(deltaX) < Math.abs(deltaY * slopRatio) && !rollLocked) {

                                    requestDisallow(false);
                                    break;
                                } else {
                                    rollLocked = true;
                                }
                            }
                        } else {
                            // 水平滑动距离超过垂直距离的slopRatio倍且不小于touchSlop时，允许父控件拦截
                            if (Math.abs(deltaX) > Math.abs(slopRatio * deltaY) && Math.abs(deltaX) >= touchSlop) {
                                requestDisallow(false);
                            } else if (Math.abs(deltaY) >= touchSlop) {
                                requestDisallow(true);
                                return true;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return false;
    }
}
