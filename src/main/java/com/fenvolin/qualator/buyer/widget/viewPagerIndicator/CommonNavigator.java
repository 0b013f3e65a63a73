package com.fenvolin.qualator.buyer.widget.viewPagerIndicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.widget.ObservableHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles from a {@link NavigatorAdapter} that scrolls sideways, with the adapter's
 * indicator under it. It styles the titles as pages are selected and swiped, keeps the selected title in
 * view, and tells the indicator where the titles are.
 */
public class CommonNavigator extends FrameLayout {

    private final ObservableHorizontalScrollView scrollView;
    private final LinearLayout titleContainer;
    private final FrameLayout indicatorContainer;
    private final List<TabPosition> positions = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };
    private NavigatorAdapter adapter;
    private IndicatorView indicator;
    private int currentIndex;
    private int lastIndex;
    private float lastOffset;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new ObservableHorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        FrameLayout content = new FrameLayout(context);
        indicatorContainer = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(indicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(NavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public NavigatorAdapter getAdapter() {
        return adapter;
    }

    public void notifyDataSetChanged() {
        rebuild();
    }

    public void addScrollChangedListener(ObservableHorizontalScrollView.OnScrollChangedListener listener) {
        scrollView.addScrollListener(listener);
    }

    public void removeScrollChangedListener(ObservableHorizontalScrollView.OnScrollChangedListener listener) {
        scrollView.removeScrollListener(listener);
    }

    /** The title at index, or null. */
    public IPagerTitleView getTitleView(int index) {
        View child = index >= 0 && index < titleContainer.getChildCount() ? titleContainer.getChildAt(index) : null;
        return child instanceof IPagerTitleView ? (IPagerTitleView) child : null;
    }

    public int getTitleCount() {
        return titleContainer.getChildCount();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private void rebuild() {
        titleContainer.removeAllViews();
        indicatorContainer.removeAllViews();
        indicator = null;
        positions.clear();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            if (title instanceof View) {
                titleContainer.addView((View) title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        IndicatorView created = adapter.getIndicator(getContext());
        if (created instanceof View) {
            indicator = created;
            indicatorContainer.addView((View) created, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        currentIndex = Math.min(currentIndex, Math.max(0, count - 1));
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            IPagerTitleView title = getTitleView(i);
            if (i == currentIndex) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        positions.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View child = titleContainer.getChildAt(i);
            TabPosition position = new TabPosition();
            position.left = child.getLeft();
            position.top = child.getTop();
            position.right = child.getRight();
            position.bottom = child.getBottom();
            int textWidth = child instanceof IPagerTitleView
                    ? (int) ((IPagerTitleView) child).getPaint().measureText(String.valueOf(((android.widget.TextView) child).getText()))
                    : child.getWidth();
            position.contentLeft = position.left + (child.getWidth() - textWidth) / 2;
            position.contentRight = position.contentLeft + textWidth;
            position.contentTop = position.top;
            position.contentBottom = position.bottom;
            positions.add(position);
        }
        if (indicator != null) {
            indicator.onTabPositionsProvided(positions);
            indicator.onPageScrolled(currentIndex, 0f, 0);
        }
        scrollToCurrent(false);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titleContainer.getChildCount();
        if (count > 0 && positionOffset > 0f) {
            boolean leftToRight = position + positionOffset >= lastIndex + lastOffset;
            IPagerTitleView from = getTitleView(position);
            IPagerTitleView to = getTitleView(position + 1);
            if (from != null) {
                from.onLeave(position, count, positionOffset, leftToRight);
            }
            if (to != null) {
                to.onEnter(position + 1, count, positionOffset, leftToRight);
            }
        }
        lastIndex = position;
        lastOffset = positionOffset;
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        currentIndex = position;
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = getTitleView(i);
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        scrollToCurrent(true);
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    private void scrollToCurrent(boolean smooth) {
        if (currentIndex < 0 || currentIndex >= positions.size()) {
            return;
        }
        int target = Math.max(0, positions.get(currentIndex).horizontalCenter() - scrollView.getWidth() / 2);
        if (smooth) {
            scrollView.smoothScrollTo(target, 0);
        } else {
            scrollView.scrollTo(target, 0);
        }
    }
}
