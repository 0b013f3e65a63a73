/*
 * Shows a row of period tabs. Five or fewer items fill a fixed row with equal widths. More items
 * go into a horizontal scroll view with a "more" arrow beside it. setData picks the mode, stores
 * the caller's list and builds one tab view per item in order. The fixed flag then tells
 * updateSelection which container to restyle. A tap restyles the tabs, writes the selected flags
 * back into the shared TabItem list and reports the position to the listener. selectTab does the
 * same work without calling the listener, and it needs setData to have run first.
 */
package com.jalnelix.android.wdb.order.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.order.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailTabLayout extends LinearLayout {

    /**
     * Set by setData. It decides which container holds the tabs and which one updateSelection
     * walks.
     */
    private boolean fixed = false;
    /**
     * Holds the caller's list itself, not a copy, so the caller sees the selected flags that
     * updateSelection changes.
     */
    private List<TabItem> tabItems = new ArrayList<>();
    private LinearLayout tabLayoutBg;
    private HorizontalScrollView tabScrollView;
    private LinearLayout fixedTabLayout;
    private LinearLayout scrollTabLayout;
    private MorePeriodClickListener morePeriodListener;
    private TabItemClickListener itemClickListener;
    private ImageView morePeriodsImg;

    /**
     * Mode threshold: 5 items give the fixed row, and 6 items switch to scrolling with the arrow.
     */
    int maxVisibleCount = 5;

    public OrderDetailTabLayout(Context context) {
        super(context);
        initViews();
    }

    public OrderDetailTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_detail_tab_layout,
                this);
        tabLayoutBg = findViewById(R.id.tab_layout_bg);
        fixedTabLayout = findViewById(R.id.tab_layout_fixed);
        scrollTabLayout = findViewById(R.id.tab_ll_scroll);
        tabScrollView = findViewById(R.id.tab_layout_scroll);
        morePeriodsImg = findViewById(R.id.more_periods_img);
        morePeriodsImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the arrow between 0 and 180 degrees: 180 + 180 = 360, and 360 % 360 = 0.
                morePeriodsImg.setRotation((morePeriodsImg.getRotation() + 180) % 360);
                if (morePeriodListener != null) {
                    morePeriodListener.onMoreClick();
                }
            }
        });
    }

    /**
     * items must not be null. Mode, visibility and the stored list all change before any tab views
     * are built.
     */
    public void setData(List<TabItem> items) {
        tabItems = items;
        if (items.size() > maxVisibleCount) {
            fixed = false;
            tabLayoutBg.setVisibility(VISIBLE);
            fixedTabLayout.setVisibility(GONE);
            tabScrollView.setVisibility(VISIBLE);
            morePeriodsImg.setVisibility(VISIBLE);
        } else {
            fixed = true;
            tabLayoutBg.setVisibility(GONE);
            fixedTabLayout.setVisibility(VISIBLE);
            tabScrollView.setVisibility(GONE);
            morePeriodsImg.setVisibility(GONE);
        }
        setCustomIcon(items);
    }

    private void setCustomIcon(List<TabItem> items) {
        // Both containers are cleared, so after a mode switch the hidden container keeps no stale
        // tabs.
        scrollTabLayout.removeAllViews();
        fixedTabLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // fixed is already set by setData, so every item lands in the one container that is
            // visible.
            if (fixed) {
                fixedTabLayout.addView(createTabView(items.get(i).content, items.get(i).selected,
                        true, i));
            } else {
                scrollTabLayout.addView(createTabView(items.get(i).content, items.get(i).selected,
                        false, i));
            }
        }
    }

    private View createTabView(String text, boolean isSelected, boolean isFixed, final int position) {
        // Inflated without a parent, so the root's XML layout params are dropped. Each branch
        // below sets params explicitly.
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_detail_tab_item_layout, null);
        TextView textTv = tabView.findViewById(R.id.period_tv);
        textTv.setText(text);
        View tabIndicator = tabView.findViewById(R.id.tab_indicator);
        if (isSelected) {
            tabIndicator.setVisibility(VISIBLE);
            textTv.setTextColor(Color.parseColor("#222222"));
            textTv.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            tabIndicator.setVisibility(GONE);
            textTv.setTextColor(Color.parseColor("#999999"));
            textTv.setTypeface(Typeface.DEFAULT);
        }
        if (isFixed) {
            // Zero width with weight 1 gives each tab an equal share of the row, 36dp high.
            LayoutParams p = new LayoutParams(0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 36));
            p.weight = 1;
            tabView.setLayoutParams(p);

            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelection(position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });

        } else {
            // Scrolling tabs size to their text plus 12dp padding on each side, so their widths
            // differ; computeChildCenterX depends on this.
            tabView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 36)));
            tabView.setPadding(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12), 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12), 0);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a tab from the scrolling list also returns the "more" arrow to its
                    // resting rotation.
                    morePeriodsImg.setRotation(0f);
                    updateSelection(position);
                    scrollToSelected(position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }
        return tabView;
    }

    /**
     * Relies on child i matching tabItems index i, as setCustomIcon builds them in the same order.
     * A position past the last child leaves every tab unselected.
     */
    private void updateSelection(int position) {
        ViewGroup viewGroup = null;
        if (fixed) {
            viewGroup = fixedTabLayout;
        } else {
            viewGroup = scrollTabLayout;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (i == position) {
                tabItems.get(i).selected = true;
                viewGroup.getChildAt(i).findViewById(R.id.tab_indicator)
                        .setVisibility(VISIBLE);

                ((TextView) viewGroup.getChildAt(i).findViewById(R.id.period_tv)).setTextColor(Color.parseColor("#222222"));
                ((TextView) viewGroup.getChildAt(i).findViewById(R.id.period_tv)).setTypeface(Typeface.DEFAULT_BOLD);

            } else {
                tabItems.get(i).selected = false;
                viewGroup.getChildAt(i).findViewById(R.id.tab_indicator)
                        .setVisibility(GONE);
                ((TextView) viewGroup.getChildAt(i).findViewById(R.id.period_tv)).setTextColor(Color.parseColor("#999999"));
                ((TextView) viewGroup.getChildAt(i).findViewById(R.id.period_tv)).setTypeface(Typeface.DEFAULT);
            }
        }
    }

    private void scrollToSelected(int position) {
        // Only the scrolling mode scrolls. A null or short list does nothing.
        if (tabItems != null && tabItems.size() > maxVisibleCount) {
            // Centres the tab. For example, with tabs 80px wide, position 3 has its centre at 240
            // + 40 = 280. With a 300px view, x = 280 - 150 = 130. HorizontalScrollView clamps a
            // negative or too-large x to its content bounds.
            float x = computeChildCenterX(position, scrollTabLayout) - tabScrollView.getWidth() / 2;
            tabScrollView.scrollTo((int) x, 0);
        }
    }

    /**
     * 计算position偏移量
     */
    private int computeChildCenterX(int position, LinearLayout parentWrap) {
        // Uses measured widths, so before layout every width is 0 and the result is 0. Padding
        // counts because it is inside each width, and no margins are added.
        int childLeft = 0;
        for (int i = 0; i < position; i++) {
            childLeft += parentWrap.getChildAt(i).getWidth();
        }
        return childLeft + parentWrap.getChildAt(position).getWidth() / 2;
    }

    public void setOnMorePeriodClickListener(MorePeriodClickListener listener) {
        this.morePeriodListener = listener;
    }

    public void setItemClickListener(TabItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Programmatic selection: the item listener is not called and the arrow rotation is left
     * alone.
     */
    public void selectTab(int position) {
        updateSelection(position);
        scrollToSelected(position);
    }

    public void resetMoreArrow(float rotation) {
        morePeriodsImg.setRotation(0f);
    }

    /**
     * One tab's label and selection flag. updateSelection changes the flag in place.
     */
    public static class TabItem implements Serializable {
        public String content;
        public boolean selected;
    }

    public interface MorePeriodClickListener {
        void onMoreClick();
    }

    public interface TabItemClickListener {
        void onItemClick(int position);
    }
}
