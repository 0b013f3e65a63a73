package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar that MagicIndicator shows: a row of titles from the NavigatorAdapter, scrolled
 * horizontally unless in adjust mode (where the titles share the width), with the adapter's
 * indicator drawn over them. It follows the pager through the page callbacks MagicIndicator
 * passes on.
 */
public class CommonNavigator extends FrameLayout {
    private NavigatorAdapter adapter;
    private boolean adjustMode;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private FrameLayout indicatorContainer;
    private PagerIndicator indicator;
    private int currentIndex;
    private int lastIndex = -1;
    private float lastOffsetSum;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private int innerRight;
    private boolean observerRegistered;
    private final List<Rect> tabBounds = new ArrayList<>();
    private final List<Rect> contentBounds = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (adapter != null) {
                currentIndex = Math.min(currentIndex, Math.max(0, adapter.getCount() - 1));
            }
            build();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(NavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null && observerRegistered) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        observerRegistered = false;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            observerRegistered = true;
        }
        currentIndex = 0;
        build();
    }

    public NavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Space kept free at the right end of the tab row, in pixels.
     */
    public void setInerRight(int padding) {
        innerRight = padding;
        if (titleContainer != null) {
            titleContainer.setPadding(titleContainer.getPaddingLeft(), titleContainer.getPaddingTop(),
                    padding, titleContainer.getPaddingBottom());
        }
    }

    public PagerTitleView getPagerTitleView(int index) {
        if (titleContainer == null || index < 0 || index >= titleContainer.getChildCount()) {
            return null;
        }
        return (PagerTitleView) titleContainer.getChildAt(index);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void onAttachToMagicIndicator() {
        if (adapter != null && !observerRegistered) {
            adapter.registerDataSetObserver(observer);
            observerRegistered = true;
        }
        build();
    }

    public void onDetachFromMagicIndicator() {
        if (adapter != null && observerRegistered) {
            adapter.unregisterDataSetObserver(observer);
            observerRegistered = false;
        }
    }

    private void build() {
        removeAllViews();
        tabBounds.clear();
        contentBounds.clear();
        if (adapter == null) {
            return;
        }
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setPadding(0, 0, innerRight, 0);
        indicatorContainer = new FrameLayout(getContext());
        FrameLayout content = new FrameLayout(getContext());
        content.addView(indicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (adjustMode) {
            titleContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            scrollView = null;
        } else {
            scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            scrollView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            PagerTitleView title = adapter.getTitleView(getContext(), i);
            if (!(title instanceof View)) {
                continue;
            }
            LinearLayout.LayoutParams lp;
            if (adjustMode) {
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            } else {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            titleContainer.addView((View) title, lp);
            if (i == currentIndex) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null || titleContainer == null) {
            return;
        }
        collectPositions();
        if (indicator != null) {
            indicator.onPositionDataProvide(tabBounds, contentBounds);
        }
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            onPageSelected(currentIndex);
            onPageScrolled(currentIndex, 0f, 0);
        }
    }

    private void collectPositions() {
        tabBounds.clear();
        contentBounds.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View v = titleContainer.getChildAt(i);
            Rect tab = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            tabBounds.add(tab);
            if (v instanceof MeasurablePagerItem) {
                MeasurablePagerItem item = (MeasurablePagerItem) v;
                contentBounds.add(new Rect(item.getContentLeft(), item.getContentTop(), item.getContentRight(), item.getContentBottom()));
            } else {
                contentBounds.add(new Rect(tab));
            }
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (adapter == null || titleContainer == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        if (count == 0 || position >= count) {
            return;
        }
        float offsetSum = position + positionOffset;
        boolean leftToRight = offsetSum >= lastOffsetSum;
        if (scrollState != ViewPager.SCROLL_STATE_IDLE && positionOffset > 0f) {
            int next = Math.min(count - 1, position + 1);
            PagerTitleView current = getPagerTitleView(position);
            PagerTitleView following = getPagerTitleView(next);
            if (current != null) {
                current.onLeave(position, count, positionOffset, leftToRight);
            }
            if (following != null && next != position) {
                following.onEnter(next, count, positionOffset, leftToRight);
            }
        }
        lastOffsetSum = offsetSum;
        if (scrollView != null && position < tabBounds.size()) {
            Rect tab = tabBounds.get(position);
            int target = tab.left - (scrollView.getWidth() - tab.width()) / 2;
            if (positionOffset > 0 && position + 1 < tabBounds.size()) {
                Rect nextTab = tabBounds.get(position + 1);
                int nextTarget = nextTab.left - (scrollView.getWidth() - nextTab.width()) / 2;
                target = (int) (target + (nextTarget - target) * positionOffset);
            }
            scrollView.scrollTo(Math.max(0, target), 0);
        }
    }

    public void onPageSelected(int position) {
        if (adapter == null || titleContainer == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        if (position < 0 || position >= count) {
            return;
        }
        lastIndex = currentIndex;
        currentIndex = position;
        for (int i = 0; i < count; i++) {
            PagerTitleView title = getPagerTitleView(i);
            if (title == null) {
                continue;
            }
            if (i == position) {
                title.onSelected(i, count);
            } else if (i == lastIndex || scrollState == ViewPager.SCROLL_STATE_IDLE) {
                title.onDeselected(i, count);
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            onPageSelected(currentIndex);
        }
    }
}
