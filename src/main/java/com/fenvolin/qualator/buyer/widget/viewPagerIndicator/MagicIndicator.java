package com.fenvolin.qualator.buyer.widget.viewPagerIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * The frame that holds a {@link CommonNavigator} and passes page events to it; it tells its listener
 * which tab became selected.
 */
public class MagicIndicator extends FrameLayout {

    /** Told the index of the tab that became selected. */
    public interface OnIndicatorSelectedListener {
        void onIndicatorSelected(int index);
    }

    private CommonNavigator navigator;
    private OnIndicatorSelectedListener selectedListener;
    private ViewPager pager;
    private int index;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        if (this.navigator == navigator) {
            return;
        }
        removeAllViews();
        this.navigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public CommonNavigator getNavigator() {
        return navigator;
    }

    public void setOnIndicatorSelectedListener(OnIndicatorSelectedListener listener) {
        selectedListener = listener;
    }

    /** Bound by {@link ViewPagerHelper}; {@link #setIndex(int)} then turns the pager. */
    void setViewPager(ViewPager pager) {
        this.pager = pager;
    }

    public int getIndex() {
        return index;
    }

    /** Selects the tab at index: through the bound pager, else directly. */
    public void setIndex(int index) {
        if (pager != null && pager.getAdapter() != null && index < pager.getAdapter().getCount()) {
            pager.setCurrentItem(index);
        } else {
            onPageSelected(index);
            onPageScrolled(index, 0f, 0);
        }
    }

    /** Keeps a space of the given width free at the right of the tabs. */
    public void setRightPadding(int padding) {
        setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
    }

    public void clearRightPadding() {
        setRightPadding(0);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        index = position;
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
        if (selectedListener != null) {
            selectedListener.onIndicatorSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }
}
