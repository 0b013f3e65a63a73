/*
 * A ScrollView that holds a floating header (floatView) above a fixed view that is given the
 * ScrollView's own height. Scrolling is capped at the header's height, so the header scrolls away
 * and the fixed view then fills the screen. dispatchTouchEvent records the DOWN point.
 * onInterceptTouchEvent compares later events with it: horizontal swipes over the fixed view go to
 * the children, and vertical drags there take over scrolling while the header is still visible.
 * The listener says whether the fixed view scrolls on its own. Touch handling calls fixedView and
 * floatView before any null check, so both must be set before touches arrive.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import androidx.core.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogUtil;

/**
 * 可设置固定view和浮动view的ScrollView
 */
public class FixedScrollView extends ScrollView {
    private static final Logger LOG = LogUtil.getLogger();

    /**
     * The distance in pixels used in the last intercept condition.
     */
    private static final int SCROLL_THRESHOLD = 20;

    private Point lastTouchPoint = new Point();
    private Rect fixedViewRect = new Rect();

    private int touchSlop;
    private View fixedView;
    private View floatView;

    private FixViewPositionListener positionListener;

    public FixedScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
        //获取最小滑动距离
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
        // Without smooth scrolling, programmatic scrolls jump straight to their target.
        setSmoothScrollingEnabled(false);

        LOG.d("viewPagerTouchSlop: " + touchSlop);

    }

    public void setFixedView(View view){
        fixedView = view;
    }

    public void setFloatView(View view){
        floatView = view;
    }

    public void setFixViewPositionListener(FixViewPositionListener l){
        positionListener = l;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // dispatchTouchEvent runs before onInterceptTouchEvent, so the DOWN point is in place for
        // the whole gesture.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            //记录down事件的坐标
            lastTouchPoint.y = (int) event.getY();
            lastTouchPoint.x = (int) event.getX();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        // The distances are measured from the DOWN point, not from the previous move.
        float diffX = ev.getX() - lastTouchPoint.x;
        float diffY = ev.getY() - lastTouchPoint.y;

        //获取固定头部的坐标位置
        fixedView.getHitRect(fixedViewRect);
        // The hit rect is in content coordinates, so the scroll offset is added to the touch
        // point. With a touchSlop of 16, for example, a swipe counts as horizontal when |dx| > 8
        // and |dx| > 2 × |dy|.
        if(fixedViewRect.contains((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY()) &&
                Math.abs(diffX) > Math.abs(diffY) * 2 &&
                Math.abs(diffX) > touchSlop/2){
            //当前是向左或者向右滑动，而非是上下滑动，这时把事件直接给FixedView
            intercepted = false;
        } else if(getScrollY() < floatView.getMeasuredHeight() &&
                fixedViewRect.contains((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY()) &&
                Math.abs(diffY) > touchSlop){
            //当头部未完全滑出屏幕，并且是上下滑动，这时拦截事件，将action改为ACTION_DOWN后传递给ScrollView的onTouchEvent
            MotionEvent event = MotionEvent.obtain(ev);
            event.setAction(MotionEvent.ACTION_DOWN);
            onTouchEvent(event);
            event.recycle();
            intercepted = true;
        } else if(ev.getAction() == MotionEvent.ACTION_DOWN || positionListener == null || fixedView == null ||
                getScrollY() < floatView.getMeasuredHeight() ||
                positionListener.isFixedViewScrollable() && (!positionListener.isFixedViewScrollable() || !(diffY < 0)) &&
                !(Math.abs(diffY) < Math.abs(diffX)) &&
                (!positionListener.isFixedViewScrollable() || !(diffY < SCROLL_THRESHOLD))){
            //其余情况交由ScrollView判断是否拦截
            try{
                // An IllegalArgumentException from the ScrollView's own handling counts as not
                // intercepting.
                intercepted = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e){
                intercepted = false;
            }
        }

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Inside the fixed view, when the listener says it does not scroll, false is returned
        // without calling super, so the ScrollView does not move.
        fixedView.getHitRect(fixedViewRect);

        return !(fixedViewRect.contains((int) ev.getX()+getScrollX(), (int) ev.getY()+getScrollY()) &&
                positionListener != null &&
                !positionListener.isFixedViewScrollable()) && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // A fling or scroll past the header's height is pulled back. For example, with a 300 px
        // header, a scroll to 450 is set back to 300.
        if(floatView != null && getScrollY() > floatView.getMeasuredHeight()){
            scrollTo(getScrollX(), floatView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //将固定view的高度设置为ScrollView的高度
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        if(measuredHeight > 0 && fixedView != null){
            ViewGroup.LayoutParams layoutParams = fixedView.getLayoutParams();
            // Setting the height on every measure keeps the fixed view exactly as tall as the
            // ScrollView.
            layoutParams.height = measuredHeight;
            fixedView.setLayoutParams(layoutParams);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The scroll position is put back after super.onLayout, which can otherwise change it.
        int  oldX = getScrollX();
        int  oldY = getScrollY();
        super.onLayout(changed, l, t, r, b);
        scrollTo(oldX, oldY);
    }

    public interface FixViewPositionListener {
        /**
         * FixedView能否滑动
         * @return
         */
        public boolean isFixedViewScrollable();
    }
}
