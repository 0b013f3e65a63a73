/*
 * A view passes its touch events to onTouchEvent. The helper acts only when the view has a
 * RecyclerView ancestor, and then toggles requestDisallowInterceptTouchEvent on the parent given
 * to setInterceptParent. The start point, tracking flag and direction lock are set on ACTION_DOWN
 * and last until UP or CANCEL. Without setInterceptParent the direction logic still runs but
 * toggles nothing.
 */
package com.jalnelix.android.wdb.goods.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 解决RollView嵌套在RecyclerView中时，触摸事件被外层拦截，无法左右滚动的问题
 *
 * 1，使用方式：Rollview场景使用ScrollAxis.ROLL_HORIZONTAL（两参构造的默认值），纵向列表使用ScrollAxis.VERTICAL
 * <p>
 * 2，仅当View的父容器链中存在RecyclerView时才处理事件；
 * 是否允许拦截通过setInterceptParent指定的父容器的requestDisallowInterceptTouchEvent控制
 * <p>
 * 3，原理：
 * 按下时禁止父容器拦截；滑动时按水平、垂直位移及容差比率判断方向，
 * 需要交给父容器处理时恢复其拦截
 */
public class FixRollViewInterruptHelper {
    private static final String TAG = "RollViewInterrupt";
    private View view;
    private ScrollAxis axis;
    private boolean isTracking;
    private float touchSlop;//触发滑动的阈值
    private float ratio = 0.5f;//水平垂直容差阈值
    private float downX;
    private float downY;
    private boolean isDirectionLocked = false;
    /**
     * Used only to decide whether touches are handled at all; interception is toggled on
     * interceptParent, which may be a different ancestor.
     */
    private List<ViewGroup> recyclerParents;
    private boolean parentsInitialized;
    private ViewGroup interceptParent;

    public FixRollViewInterruptHelper(View view,Context context) {
        this(view,ScrollAxis.ROLL_HORIZONTAL,context);
    }

    public FixRollViewInterruptHelper(View view,ScrollAxis axis,Context context) {
        this.view = view;
        this.axis=axis;
        // The scaled slop is in pixels for this device's density, the same unit as MotionEvent
        // coordinates.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Collects every RecyclerView ancestor once, until reset is called. The view must already be
     * attached, or the list stays empty and touches are ignored.
     */
    public void initParents(){
        if(!parentsInitialized) {
            parentsInitialized=true;
            recyclerParents = new ArrayList<>();
            ViewParent parent = this.view.getParent();
            while (parent != null) {
                if (parent instanceof RecyclerView) {
                    recyclerParents.add((ViewGroup) parent);
                }
                parent = parent.getParent();
            }
        }
    }
    /**
     * Clears the collected ancestors, so the next initParents collects them again.
     */
    public void reset(){
        parentsInitialized=false;
        if(recyclerParents !=null) {
            recyclerParents.clear();
        }
    }

    public void setInterceptParent(ViewGroup viewGroup){
        this.interceptParent=viewGroup;
    }

    /**
     * 触发滑动判断的阈值
     */
    public float getTouchSlop() {
        return touchSlop;
    }

    public void setTouchSlop(float touchSlop) {
        this.touchSlop = touchSlop;
    }

    /**
     * 水平和垂直的比率阈值，默认：0.5f
     */
    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public enum  ScrollAxis{
        ROLL_HORIZONTAL,//滚动轴为水平，适用于Rollview
        VERTICAL//滚动轴为垂直，适用于纵向list
    }

    private void setDisallowIntercept(boolean value) {
        if(this.interceptParent!=null){
            this.interceptParent.requestDisallowInterceptTouchEvent(value);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Ancestors are collected lazily on the first touch, so a helper created before the view
        // is attached still finds them if the view is attached by then.
        if(!parentsInitialized)initParents();

        if(recyclerParents==null||recyclerParents.size()==0) {
            return false;
        }

        int action = event.getAction();
        // MOVE, UP and other events arriving without a preceding DOWN are ignored.
        if (action != MotionEvent.ACTION_DOWN && !isTracking) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setDisallowIntercept(true);//禁止父类拦截自己
                isDirectionLocked=false;
                downX = event.getX();
                downY = event.getY();
                isTracking = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the DOWN point, not from the previous MOVE, so slow
                // drags add up.
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                if(axis==ScrollAxis.ROLL_HORIZONTAL){
                    //水平方向处理：
                    if(Math.abs(deltaY)>= touchSlop){
                        //垂直位移占优且方向未锁定时，恢复父容器的拦截
                        if(Math.abs(deltaX)<Math.abs(ratio*deltaY) && !isDirectionLocked) {
                            setDisallowIntercept(false);
                            return false;
                        }
                        isDirectionLocked=true;
                    }
                    return false;
                } else {
                    //垂直方向处理：
                    if(Math.abs(deltaX)>Math.abs(ratio*deltaY)&&Math.abs(deltaX)>= touchSlop){
                        setDisallowIntercept(false);
                        return false;
                    }else if(Math.abs(deltaY)>= touchSlop){
                        //垂直滑动，禁止父容器拦截
                        setDisallowIntercept(true);
                        return true;
                    }
                    return false;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the tracking state here means the next gesture is ignored until it
                // starts with a new DOWN.
                downX = 0;
                downY = 0;
                isTracking = false;
                isDirectionLocked=false;
                return false;
            default:
                return false;
        }
        // Only ACTION_DOWN reaches this line, so DOWN is answered true; the only other true result
        // is a vertical drag past the slop.
        return true;
    }

}
