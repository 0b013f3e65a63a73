/*
 * A frame that hosts a single CommonNavigator and relays page-scroll events to it. Callers forward
 * a pager's onPageScrolled, onPageSelected and onPageScrollStateChanged here. Each event is passed
 * on when a navigator is set, the last scrolled position is stored in index, and a selection is
 * also reported to an OnIndicatorSelectedListener. setNavigator swaps the hosted navigator,
 * detaching the old one before the new one is added and attached.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 通用指示器
 */
public class MagicIndicator extends FrameLayout {
    private CommonNavigator navigator;
    private boolean followTouch = false;
    private OnIndicatorSelectedListener indicatorListener;
    private int index;

    public MagicIndicator(Context context) {
        super(context);

    }


    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * 页面滚动时改变指示器的状态，并记录当前位置
     *
     * @param position             当前页面，及页面移动后改变的位置
     * @param positionOffset
     * @param positionOffsetPixels
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        // Recorded even without a navigator, so getIndex returns the latest scrolled position.
        index = position;
    }

    /**
     * 页面选中时改变指示器的状态，并通知监听者
     *
     * @param position
     */
    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }

        // The listener learns of the selection after the navigator has been updated.
        if (indicatorListener != null) {
            indicatorListener.onIndicatorSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }

    public CommonNavigator getNavigator() {
        return navigator;
    }

    /**
     * 所有设置到MagicIndicator的navigator，都必须是CommonNavigator
     *
     * @param navigator
     */
    public void setNavigator(CommonNavigator navigator) {
        // Setting the same instance again does nothing, so it is not detached and re-added.
        if (this.navigator == navigator) {
            return;
        }
        if (this.navigator != null) {
            this.navigator.onDetachFromMagicIndicator();
        }
        this.navigator = navigator;
        // Children are cleared even when the new navigator is null or not a View. Null fails the
        // instanceof check, so setNavigator(null) only detaches the old navigator and empties the
        // frame.
        removeAllViews();
        if (this.navigator instanceof View) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(this.navigator, lp);
            this.navigator.onAttachToMagicIndicator();
        }
    }

    public void setRightPadding(int padding) {
        if (navigator == null) {
            return;
        }
        navigator.setInerRight(padding);
    }

    public void resetRightPadding() {
        setRightPadding(0);
    }

    public void setOnIndicatorSelectedListener(OnIndicatorSelectedListener listener){
        indicatorListener = listener;
    }

    public interface OnIndicatorSelectedListener{
        void onIndicatorSelected(int position);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setFollowTouch(boolean followTouch) {
        int count = getChildCount();
        // Ignored while the frame has no children, so calling this before a navigator is added
        // leaves the flag unchanged.
        if (this.followTouch != followTouch && count != 0) {
            this.followTouch = followTouch;
        }
    }
}
