/*
 * Wraps the cube-views pull-to-refresh container with a WdBuyerHeadView header. It watches each
 * touch stream and decides, once per gesture, whether the drag is mostly horizontal or vertical.
 * dispatchTouchEvent records where the drag starts on DOWN and picks a direction on the first MOVE
 * that travels far enough. The choice is stored in needHorzontalScroll, which callers can read or
 * overwrite through the getter and setter. Every event is then passed to the parent unchanged.
 */
package com.jalnelix.expcommunity.view.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class WdBuyerFrameLayout extends PtrFrameLayout {

    /**
     * Raw screen coordinates of the point used as the drag origin; during a gesture they move
     * forward with the finger, not only on DOWN.
     */
    private float downX = 0f, downY = 0f;

    /**
     * Field initializers run after the super constructor, so getContext() is already set here;
     * half of this value is the minimum step checked in ACTION_MOVE.
     */
    float touchSlop =  ViewConfiguration.get(getContext()).getScaledTouchSlop();

    /**
     * True once the direction for the current gesture has been chosen; it stops later moves from
     * changing needHorzontalScroll until the next DOWN, UP or CANCEL.
     */
    private boolean intercepted = false;

    private WdBuyerHeadView headView;
    public boolean needHorzontalScroll = false;

    public WdBuyerFrameLayout(Context context) {
        super(context);
        initView();
    }

    public WdBuyerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WdBuyerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Runs from every constructor, so each instance gets its own header, registered both as the
     * header view and as the handler that receives refresh state callbacks.
     */
    private void initView() {
        headView = new WdBuyerHeadView(getContext());
        setHeaderView(headView);
        addPtrUIHandler(headView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float curX = event.getRawX();
        float curY = event.getRawY();
        float diffX = curX - downX;
        float diffY = curY - downY;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = curY;
                downX = curX;
                intercepted = false;
                needHorzontalScroll = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // downX/downY move only once a step reaches half the slop on either axis, so
                // smaller steps add up until the direction can be chosen.
                if(Math.abs(diffX) < touchSlop / 2 && Math.abs(diffY) < touchSlop / 2) {
                    break;
                }
                downY = curY;
                downX = curX;
                if (!intercepted) {
                    // Horizontal wins unless vertical travel exceeds 1.2 times horizontal. With
                    // touchSlop 16, a step of dx 10, dy 11 passes the 8-pixel gate and gives 12 >
                    // 11, so horizontal; dx 5, dy 10 gives 6 < 10, so vertical.
                    if (Math.abs(diffX) * 1.2 > Math.abs(diffY)) { // 可能水平滑动
                        intercepted = true;
                        needHorzontalScroll = true;
                    }else {
                        needHorzontalScroll = false;
                        intercepted = true;
                    }

                }
                break;
            // needHorzontalScroll keeps its value after UP or CANCEL; only the next DOWN clears
            // it.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = curY;
                downX = curX;
                intercepted = false;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public WdBuyerHeadView getHeader(){
        return headView;
    }

    public boolean getNeedHorzontalScroll() {
        return needHorzontalScroll;
    }

    public void setNeedHorzontalScroll(boolean need) {
        needHorzontalScroll = need;
    }
}
