package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list that snaps one page at a time, like a pager of pictures. Its height is its
 * width times the scale; page changes go to the listener and the indicator.
 */
public class PageRecyclerView extends RecyclerView {

    /**
     * Told the page that is now shown; a listener overrides the one it needs.
     */
    public interface PageScrollListener {
        default void onPageScrolled(int position) {
        }

        default void onPageSelected(int position) {
        }

        default void onPageChanged(int position) {
        }
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final InterruptHelper interruptHelper;
    private PageScrollListener pageChangeListener;
    private CirclePageIndicator indicator;
    private int currentPosition;
    private float scale;

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
        interruptHelper = new InterruptHelper(this, context);
    }

    public InterruptHelper getRollViewInterruptHelper() {
        return interruptHelper;
    }

    /**
     * Height over width; 0 keeps the height the layout gives.
     */
    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    public void setPageChangeListener(PageScrollListener listener) {
        this.pageChangeListener = listener;
    }

    public void setIndicator(CirclePageIndicator indicator) {
        this.indicator = indicator;
        if (indicator != null) {
            indicator.setPageRecyclerView(this);
            indicator.onPageScrolled(currentPosition);
        }
    }

    public void setCurrentItem(int position) {
        scrollToPosition(position);
        notifyPage(position);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (scale > 0 && MeasureSpec.getMode(widthSpec) == MeasureSpec.EXACTLY) {
            int height = (int) (MeasureSpec.getSize(widthSpec) * scale);
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || getLayoutManager() == null) {
            return;
        }
        View snapView = snapHelper.findSnapView(getLayoutManager());
        if (snapView != null) {
            int position = getLayoutManager().getPosition(snapView);
            if (position != currentPosition) {
                notifyPage(position);
            }
        }
    }

    private void notifyPage(int position) {
        currentPosition = position;
        if (indicator != null) {
            indicator.onPageScrolled(position);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position);
            pageChangeListener.onPageSelected(position);
            pageChangeListener.onPageChanged(position);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        interruptHelper.handleTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Decides whether a drag belongs to the pages or to the scrolling parent.
     */
    public static class InterruptHelper extends FixRollViewInterruptHelper {

        public InterruptHelper(View view, Context context) {
            super(view, ScrollAxis.ROLL_HORIZONTAL, context);
        }

        public void setInterruptRatio(float ratio) {
            setSlopeRatio(ratio);
        }

        public void setParentView(View parent) {
            if (parent instanceof ViewGroup) {
                setInterceptTarget((ViewGroup) parent);
            }
        }

        public void bindParent(View parent) {
            setParentView(parent);
        }
    }
}
