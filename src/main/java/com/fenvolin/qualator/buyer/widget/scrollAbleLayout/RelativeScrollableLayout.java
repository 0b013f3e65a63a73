package com.fenvolin.qualator.buyer.widget.scrollAbleLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A relative layout whose first child is a header that scrolls away before the page below it scrolls.
 */
public class RelativeScrollableLayout extends RelativeLayout {

    /** Told of the layout's scroll and its range (the home page hears it as onScrolled, the profile as onScroll). */
    public interface OnScrollListener {
        default void onScrolled(int scroll, int range) {
        }

        default void onScroll(int scroll, int range) {
        }
    }

    private final HeaderScrollController controller;
    private OnScrollListener listener;

    public RelativeScrollableLayout(Context context) {
        this(context, null);
    }

    public RelativeScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new HeaderScrollController(this, new HeaderScrollController.Host() {
            @Override
            public void superScrollTo(int x, int y) {
                RelativeScrollableLayout.super.scrollTo(x, y);
            }

            @Override
            public void onScrollChanged(int scrollY, int maxY) {
                if (listener != null) {
                    listener.onScrolled(scrollY, maxY);
                    listener.onScroll(scrollY, maxY);
                }
            }
        }, new ScrollableHelper());
    }

    public ScrollableHelper getHelper() {
        return controller.getHelper();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    /** How much of the header stays in view when it is scrolled away. */
    public void setSubtractionY(int subtractionY) {
        controller.setSubtractionY(subtractionY);
    }

    public int getMaxY() {
        return controller.getMaxY();
    }

    public void setCanScroll(boolean canScroll) {
        controller.setCanScroll(canScroll);
    }

    public void animateScrollTo(int y, int duration) {
        controller.animateScrollTo(y, duration);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, controller.measure(widthMeasureSpec, heightMeasureSpec));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return controller.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return controller.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (controller != null) {
            controller.computeScroll();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (controller == null) {
            super.scrollTo(x, y);
            return;
        }
        controller.scrollTo(x, y);
    }
}
