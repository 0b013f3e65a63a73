/*
 * Keeps a tab bar under the scrolling header by moving it each time the header moves, so the tab's
 * bottom follows the header's bottom but stays within a band set by setScrollRange.
 * layoutDependsOn finds the header and also captures the tab view. On every header change the tab
 * is offset. In the dark theme it is also recolored, from the title behavior's scroll alpha when
 * one is set, otherwise from the header's alpha fraction.
 */
package com.jalnelix.android.wdb.search.behavior;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.jalnelix.android.wdb.search.util.ColorUtil;
import com.jalnelix.android.wdb.search.view.SearchTabView;

/**
 * Tab的behavior，依赖头部的behavior，并和标题的behavior联动
 */
public class MainTabbarBehavior extends ViewOffsetBehavior<View> {

    private SearchHeaderBehavior searchHeaderBehavior;
    /**
     * Assigned from outside; when present, its alpha drives both the tab colors and the tab's
     * white background.
     */
    public SearchTitleBehavior searchTitleBehavior;

    private SearchTabView tabView;

    private int collapseBottom = 0;
    private int scrollRange = 0;

    private boolean darkTheme = false;

    public MainTabbarBehavior() {
    }

    public MainTabbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置tab的滚动范围，tab底部的最大位置为两者之和
     */
    public void setScrollRange(int scrollRange, int top, boolean darkTheme) {
        this.scrollRange = scrollRange;

        // Example: top 100 and scrollRange 200 give collapseBottom 300, so the tab's bottom stays
        // between 100 and 300.
        this.collapseBottom = top + scrollRange;

        this.darkTheme = darkTheme;
    }

    /**
     * 指明是否是透明渐变主题，
     * 如果是的话，透明度就要跟着搜索栏联动，
     * 如果不是，就一直是不透明的
     *
     * @param darkTheme
     */
    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
        if (tabView != null) {
            tabView.initTabTheme(!darkTheme);
        }
    }

    public void setTabColor(int selectedColor, int unSelectedColor) {
        if (tabView != null) {
            tabView.configTabColor(selectedColor, unSelectedColor);
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (tabView == null) {
            // The child is cast on the first call, so the view carrying this behavior must be a
            // SearchTabView.
            tabView = (SearchTabView) child;
        }

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) dependency.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof SearchHeaderBehavior) {
            searchHeaderBehavior = (SearchHeaderBehavior) behavior;
            return true;
        }

        return false;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        int dis = 0;

        // Clamps the header's bottom into [collapseBottom - scrollRange, collapseBottom] and moves
        // the tab so its bottom lands there. With the numbers above, a header bottom of 250 puts
        // the tab bottom at 250, 50 puts it at 100, and 350 puts it at 300.
        if (dependency.getBottom() >= collapseBottom - scrollRange && dependency.getBottom() <= collapseBottom) {
            dis = dependency.getBottom() - child.getBottom();
        } else {
            if (dependency.getBottom() < collapseBottom - scrollRange) {
                dis = (collapseBottom - scrollRange) - child.getBottom();
            } else {
                dis = collapseBottom - child.getBottom();
            }
        }

        ViewCompat.offsetTopAndBottom(child, dis);

        if (darkTheme) {
            if (searchTitleBehavior != null) {
                tabView.changeColor(searchTitleBehavior.getScrollAlpha());

                tabView.setBackgroundColor(ColorUtil.getAlphaColor(searchTitleBehavior.getScrollAlpha(), Color.WHITE));
            } else {
                tabView.changeColor(searchHeaderBehavior.alphaFraction);
            }
        }

        return super.onDependentViewChanged(parent, child, dependency);
    }
}
