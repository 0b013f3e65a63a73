/*
 * ViewPager that takes over horizontal drags from its children once they pass the touch slop, and
 * can turn a long horizontal swipe into an end-of-list callback. onInterceptTouchEvent records the
 * down point, which onTouchEvent later compares with the ACTION_UP point. A listener's
 * canSlideLeft or canSlideRight may accept the current item. In that case a swipe that is mostly
 * horizontal and at least a quarter of the screen width fires onSlideLeftEnd or onSlideRightEnd.
 * That ACTION_UP is then kept from the ViewPager.
 */
package com.fenvolin.qualator.buyer.widget.adwidget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;

public class InterceptViewPager extends ViewPager {

    private float downX = 0;
    private float downY = 0;
    private float touchSlop = 0;//touch事件的阈值，横向移动达到该值时拦截事件
    private OnSlideEndCallBackListener slideEndListener;
    //左右滑动的最小距离，为屏幕宽度的四分之一
    private int edgeThreshold;

    /**
     * The return values of the two end callbacks are not read here; only canSlideLeft and
     * canSlideRight gate the checks.
     */
    public interface OnSlideEndCallBackListener {
        /**
         * 是否可以向左滑动
         * @param position 页面位置
         */
        boolean canSlideLeft(int position);

        /**
         * 向左滑动到底部
         */
        boolean onSlideLeftEnd();

        /**
         * 是否可以向右滑动
         * @param position  页面位置
         */
        boolean canSlideRight(int position);

        /**
         * 向右滑动到底部
         */
        boolean onSlideRightEnd();
    }

    public InterceptViewPager(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public InterceptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public OnSlideEndCallBackListener getOnSlideEndCallBackListener() {
        return slideEndListener;
    }

    public void setOnSlideEndCallBackListener(OnSlideEndCallBackListener callBackLisenter) {
        this.slideEndListener = callBackLisenter;
        // The threshold is computed only when a listener is set, so without one it stays 0; a
        // screen 1080 px wide gives 270.
        edgeThreshold = AppUtil.getScreenWidth(AppUtil.getAppContext()) / 4;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // Truncated to int, so downX holds a whole pixel value.
        int currentX = (int) arg0.getX();
        int action = arg0.getAction();
        // onTouchEvent reads downX and downY from here when it judges the release.
        if (action == MotionEvent.ACTION_DOWN) {
            downX = currentX;
            downY = arg0.getY();
        } else if (Math.abs(arg0.getX() - downX) >= touchSlop) {
            return true;
        }
        return super.onInterceptTouchEvent(arg0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = true;
        // Without a listener the pager behaves as a plain ViewPager.
        if (slideEndListener == null) {
            handled = super.onTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    float curX = ev.getX();
                    float curY = ev.getY();

                    // Left is checked before right, and the two checks need opposite directions,
                    // so at most one callback fires per release.
                    if (slideEndListener.canSlideLeft(getCurrentItem()) && isSlidingLeftEnd(downX, curX, downY, curY)) {
                        slideEndListener.onSlideLeftEnd();
                        // Returning here skips super.onTouchEvent, so the ViewPager does not
                        // receive this ACTION_UP.
                        return handled;
                    }
                    if (slideEndListener.canSlideRight(getCurrentItem()) && isSlidingRightEnd(downX, curX, downY, curY)) {
                        slideEndListener.onSlideRightEnd();
                        return handled;
                    }
                    break;
                default:
                    break;
            }
            handled = super.onTouchEvent(ev);
        }
        return handled;
    }

    private boolean isSlidingLeftEnd(float startX, float curX, float startY, float endY) {
        boolean isSlidingLeftEnd = false;
        if (BPluginDebugUtil.isDebug()) {
            Log.i(InterceptViewPager.class.getSimpleName(), "slideLeftEnd" + "__startX:" + startX + "__startY:" + startY + "__endX:" + curX + "__endY" + endY);
        }
        // Rejects a release at or left of the start, a move with no more horizontal than vertical
        // travel, and a horizontal travel under edgeThreshold. With a threshold of 270, start
        // 100,500 and end 400,550 passes (300 > 50 and 300 >= 270). So a finger moving rightward
        // reports the left end.
        if (
                (startX >= curX) ||
                        //判断y轴是否纵向滑动
                        Math.abs(curX - startX) <= Math.abs(endY - startY) ||
                        Math.abs(curX - startX) < edgeThreshold
                ) {
            return isSlidingLeftEnd;
        }
        isSlidingLeftEnd = true;
        return isSlidingLeftEnd;
    }

    private boolean isSlidingRightEnd(float startX, float curX, float startY, float endY) {
        boolean isSlidingRightEnd = false;
        if (BPluginDebugUtil.isDebug()) {
            Log.i(InterceptViewPager.class.getSimpleName(), "slideLeftRight" + "__startX:" + startX + "__startY:" + startY + "__endX:" + curX + "__endY" + endY);
        }
        // Mirror of isSlidingLeftEnd: the finger must end left of the start, e.g. start 800 and
        // end 450 with a threshold of 270.
        if (
                (startX <= curX) ||
                        //判断y轴是否纵向滑动
                        Math.abs(curX - startX) <= Math.abs(endY - startY) ||
                        Math.abs(curX - startX) < edgeThreshold
                ) {
            return isSlidingRightEnd;
        }
        isSlidingRightEnd = true;
        return isSlidingRightEnd;
    }
}
