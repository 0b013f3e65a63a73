/*
 * A horizontally scrolling tab bar whose only child is a TabSlidingStrip. The strip holds one tab
 * view per item of a TabAdapter, which is either supplied directly or wraps a ViewPager's
 * PagerAdapter. populateTabs rebuilds the tab views whenever the adapter changes, and a shared
 * DataSetObserver triggers it when adapter data changes. Tab clicks, setSelected and ViewPager
 * callbacks all converge on selectTabInternal, which updates the selection, moves the strip's
 * indicator, scrolls to centre the tab and notifies listeners. While a ViewPager is bound, its
 * scroll callbacks drive the indicator through updateScrollPosition, and tab selections are pushed
 * back to the pager.
 */
package com.fenvolin.lib.design.widget.tab;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.lib.design.R;
import com.fenvolin.lib.design.utils.DensityUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 *
 * 目前只支持居中的滑动标签，
 * 支持绑定ViewPager实现联动
 */
/***
 * 见{#isEditMode()}，用于支持系统在预览时候的中心滑动效果
 */
/**1.支持滑动和固定两种模式
 * 2.支持切换滑动模式的动画效果
 */

public class TabSlidingLayout extends HorizontalScrollView {

    //可滚动的，wrap_content
    public static final int MODE_SCROLLABLE = 0;
    //固定，children按权重平分宽度
    public static final int MODE_FIXED = 1;

    /**
     * Limits values passed as a mode to MODE_SCROLLABLE or MODE_FIXED at compile time.
     */
    @IntDef({MODE_SCROLLABLE, MODE_FIXED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    private static final int GRAVITY_TOP = 48;

    /**
     * Position selected before the latest selection. It is the start value of the indicator
     * animation and the target of the unselected callback.
     */
    private int previousSelected;

    /**
     * When true, the indicator follows ViewPager scrolling or animates between tabs; when false,
     * it jumps. Defaults to true from attributes.
     */
    private boolean indicatorSlide;

    /**
     * -1 means no tab is selected; populateTabs resets it to -1 before selecting again, so the new
     * selection is never treated as a reselect.
     */
    private int selectedPosition = -1;

    /**
     * Fractional offset last passed to calculateScrollX in scrollable mode. It is added to
     * previousSelected so an animation starts where the indicator currently sits.
     */
    private float scrollOffset;

    ValueAnimator scrollAnimator;

    private ViewPager viewPager;

    /**
     * PagerAdapter that dataSetObserver is registered on, kept so the observer can be moved when a
     * different adapter is bound.
     */
    private PagerAdapter observedPagerAdapter;

    private TabAdapter tabAdapter;

    /**
     * When set, populateTabs builds tabs with it instead of createTabView.
     */
    private TabViewProvider tabViewProvider;

    private int tabMode;

    private Drawable tabBackground;

    private int tabPaddingStart;

    private int tabPaddingEnd;

    private int tabMarginStart;

    private int tabMarginEnd;

    private ColorStateList tabTextColors;

    /**
     * Fallback content height for onMeasure when no minimum height has been set.
     */
    private final float minTabHeight;

    private int tabTextSize;

    private int tabMinWidth;

    public TabSlidingLayout(Context context) {
        this(context, null);
    }

    public TabSlidingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabSlidingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        //仅显示滑动区域
        setFillViewport(true);
        // Unset attributes fall back to the Widget_Design_TabSlidingLayout style.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabSlidingLayout, 0, R.style.Widget_Design_TabSlidingLayout);
        tabTextSize = a.getDimensionPixelSize(R.styleable.TabSlidingLayout_ld_tabTextSize, DensityUtils.dip2px(context, 16));
        if (a.hasValue(R.styleable.TabSlidingLayout_ld_tabTextColor)) {
            tabTextColors = a.getColorStateList(R.styleable.TabSlidingLayout_ld_tabTextColor);
        }
        // The selected colour is paired with the default colour of ld_tabTextColor to build a
        // selected/normal list.
        if (a.hasValue(R.styleable.TabSlidingLayout_ld_tabSelectedTextColor)) {
            final int selected = a.getColor(R.styleable.TabSlidingLayout_ld_tabSelectedTextColor, 0);
            tabTextColors = createTabTextColors(tabTextColors.getDefaultColor(), selected);
        }
        tabMinWidth = a.getDimensionPixelOffset(R.styleable.TabSlidingLayout_ld_tabMinWidth, 0);
        tabPaddingStart = a.getDimensionPixelOffset(R.styleable.TabSlidingLayout_ld_tabPaddingStart, DensityUtils.dip2px(context, 12));
        tabPaddingEnd = a.getDimensionPixelOffset(R.styleable.TabSlidingLayout_ld_tabPaddingEnd, DensityUtils.dip2px(context, 12));
        tabMarginStart = a.getDimensionPixelOffset(R.styleable.TabSlidingLayout_ld_tabMarginStart, 0);
        tabMarginEnd = a.getDimensionPixelOffset(R.styleable.TabSlidingLayout_ld_tabMarginEnd, 0);
        tabMode = a.getInt(R.styleable.TabSlidingLayout_ld_tabItemMode, MODE_SCROLLABLE);
        tabBackground = a.getDrawable(R.styleable.TabSlidingLayout_ld_tabBackground);
        indicatorSlide = a.getBoolean(R.styleable.TabSlidingLayout_ld_tabIndicatorSlide, true);
        a.recycle();
        // The strip receives the same attrs and becomes child 0, which onMeasure re-measures.
        tabStrip = new TabSlidingStrip(context, attrs);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        //取默认的最小高度
        final Resources res = context.getResources();
        minTabHeight = res.getDimension(R.dimen.tab_default_height_min);
    }

    /**
     * Clears the tab views first; with a null pager or a pager without an adapter, nothing else
     * changes.
     */
    public void setupWithViewPager(@Nullable final ViewPager pager) {

        // Remove any existing tab views
        tabStrip.removeAllViews();

        if (pager != null) {

            final PagerAdapter adapter = pager.getAdapter();

            if (adapter != null) {

                this.viewPager = pager;


                // Add our custom OnPageChangeListener to the ViewPager
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    private int previousScrollState;

                    private int scrollState;

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // False while settling without a preceding drag (a direct setCurrentItem
                        // jump), so tabs passed over are not marked selected. DRAGGING then
                        // SETTLING gives true; IDLE then SETTLING gives false.
                        final boolean updateSelectedText = !(scrollState == ViewPager.SCROLL_STATE_SETTLING && previousScrollState != ViewPager.SCROLL_STATE_DRAGGING);

                        if (indicatorSlide) {
                            updateScrollPosition(position, positionOffset, updateSelectedText);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Ignores pages beyond the current tab count and pages that are already
                        // selected.
                        if (selectedPosition != position && position < tabStrip.getChildCount()) {

                            // True for idle or programmatic changes. During a drag the selected
                            // state is already being updated from onPageScrolled.
                            final boolean updateIndicator = scrollState == ViewPager.SCROLL_STATE_IDLE
                                    || (scrollState == ViewPager.SCROLL_STATE_SETTLING && previousScrollState == ViewPager.SCROLL_STATE_IDLE);

                            // With sliding off, onPageScrolled never moves the indicator, so it is
                            // always updated here.
                            selectTab(position, updateIndicator || !indicatorSlide);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Keeps the last two states so the callbacks above can tell a drag-release
                        // settle from a programmatic one.
                        previousScrollState = scrollState;
                        scrollState = state;
                    }
                });

                // Now we'll add a tab selected listener to set ViewPager's current item
                addOnTabSelectedListener(new OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(View view, int position) {
                        // Skips when the pager already shows the page, as when the selection came
                        // from the pager's own onPageSelected.
                        if (pager.getCurrentItem() != position) {
                            pager.setCurrentItem(position);
                        }
                    }

                    @Override
                    public void onTabReselected(View view, int position) {
                    }

                    @Override
                    public void onTabUnselected(View view, int position) {
                    }
                });

                // A new wrapper on each call means setTabAdapter below always sees a different
                // adapter and repopulates.
                final ViewPagerTabAdapter tabAdapter = new ViewPagerTabAdapter(pager);
                // Moves the shared observer so notifyDataSetChanged on the pager's adapter
                // rebuilds the tabs.
                if (observedPagerAdapter != adapter) {
                    if (observedPagerAdapter != null) {
                        observedPagerAdapter.unregisterDataSetObserver(dataSetObserver);
                    }
                    adapter.registerDataSetObserver(dataSetObserver);
                    observedPagerAdapter = adapter;
                }
                setTabAdapter(tabAdapter);
            }
        }
    }

    /**
     * The same instance returns without rebuilding. Otherwise the observer moves to the new
     * adapter and the tabs are rebuilt; null leaves an empty strip.
     */
    public void setTabAdapter(final TabAdapter adapter) {
        if (tabAdapter == adapter) {
            return;
        }

        if (tabAdapter != null) {
            tabAdapter.unregisterObserver(dataSetObserver);
        }

        tabAdapter = adapter;

        if (adapter != null) {
            adapter.registerObserver(dataSetObserver);
        }
        populateTabs();
    }


    /**
     * 设置Mode并实时更新视图
     */
    public void setTabMode(@Mode int mode) {
        // Assumes the strip holds one child per adapter item, as populateTabs builds it.
        if (mode != tabMode) {
            tabMode = mode;
            if (tabAdapter != null) {
                for (int i = 0; i < tabAdapter.getCount(); i++) {
                    View child = tabStrip.getChildAt(i);
                    updateTabLayoutParams((LinearLayout.LayoutParams) child.getLayoutParams());
                    child.requestLayout();
                }
            }
        }
    }

    @Mode
    public int getTabMode() {
        return tabMode;
    }


    /**
     * 根据TabMode更新children
     */
    private void updateTabLayoutParams(LinearLayout.LayoutParams lp) {
        // Fixed: width 0 with weight 1, so tabs share the width equally. Scrollable: each tab
        // wraps its content.
        if (tabMode == MODE_FIXED) {
            lp.width = 0;
            lp.weight = 1;
        } else {
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.weight = 0;
        }
    }

    /**
     * tab自身的滑动效果
     */
    public void setIndicatorSlide(boolean indicatorSlide) {
        this.indicatorSlide = indicatorSlide;
    }

    /**
     * 该tab是否滑动
     */
    public boolean isIndicatorSlide() {
        return this.indicatorSlide;
    }

    /**
     * Passes force and fromUser as true, so listeners are notified and, with no ViewPager, the
     * indicator animates.
     */
    public void setSelected(int position) {
        selectTab(position, true);
    }

    private void selectTab(final int position, final boolean updateIndicator) {
        selectTabAndNotify(position, updateIndicator, true);

    }

    /**
     * The third argument is passed on as selectTabInternal's force; fromUser there is always true
     * on this path.
     */
    private void selectTabAndNotify(final int position, final boolean updateIndicator, final boolean fromUser) {
        selectTabInternal(position, updateIndicator, fromUser, true);

    }

    /**
     * Positions outside the built tabs are ignored.
     */
    private void selectTabInternal(final int position, final boolean updateIndicator, final boolean force, final boolean fromUser) {
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return;
        }
        // Updated even on a reselect, so it equals the current position afterwards.
        previousSelected = selectedPosition;

        final View selectedView = tabStrip.getChildAt(position);
        // A reselect changes nothing and only notifies when fromUser is true.
        if (position == previousSelected) {
            if (fromUser) {
                dispatchTabReselected(selectedView, position);
            }
        } else {
            selectedPosition = position;
            // With updateIndicator false, the indicator and selected states are left to the
            // ViewPager scroll callbacks.
            if (updateIndicator) {
                // Stops a running animation so two animations cannot drive the indicator at once.
                if (scrollAnimator != null && scrollAnimator.isRunning()) {
                    scrollAnimator.cancel();
                }
                //未绑定ViewPager时以动画方式移动指示器
                if (force && isIndicatorSlide() && viewPager == null) {
                    // Animates only without a ViewPager, with sliding on and force set.
                    scrollAnimator = new ValueAnimator();
                    scrollAnimator.setInterpolator(new FastOutSlowInInterpolator());
                    scrollAnimator.setDuration(300);
                    // Example: previousSelected 1, scrollOffset 0.4, target 3 animates 1.4 to 3. A
                    // frame value of 2.25 becomes position 2 with offset 0.25.
                    scrollAnimator.setFloatValues(previousSelected + scrollOffset, selectedPosition);
                    scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            final float value = (float) valueAnimator.getAnimatedValue();
                            // Selected text is not switched per frame; setSelectedTabView below
                            // sets it once.
                            updateScrollPosition((int) value, value - (int) value, false);
                        }
                    });
                    scrollAnimator.start();

                } else {
                    //绑定了ViewPager且指示器跟随滑动时由ViewPager回调更新
                    if (viewPager != null) {
                        // With a bound pager and sliding on, onPageScrolled moves the indicator
                        // instead.
                        if (!indicatorSlide) {
                            updateScrollPosition(position, 0, false);
                        }
                    } else {
                        updateScrollPosition(position, 0, false);
                    }
                }
                // Marks the new tab selected right away, whether or not the indicator is still
                // moving.
                setSelectedTabView(position);
            }
            // Unselected is sent after selected; when the previous position was -1, the range
            // check in the dispatch skips it.
            if (fromUser) {
                dispatchTabSelected(selectedView, position);
                dispatchTabUnselected(tabStrip.getChildAt(previousSelected), previousSelected);
            }
        }
    }

    /**
     * Drives state_selected in the tab text colours. -1 clears every tab; a position at or past
     * the count leaves the states as they are.
     */
    private void setSelectedTabView(int position) {
        final int tabCount = tabStrip.getChildCount();
        if (position < tabCount) {
            for (int i = 0; i < tabCount; i++) {
                final View child = tabStrip.getChildAt(i);
                child.setSelected(i == position);
            }
        }
    }

    private void updateScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        // Rounding switches the highlighted tab halfway through a swipe, e.g. 2 + 0.6 rounds to 3.
        final int roundedPosition = Math.round(position + positionOffset);
        if (roundedPosition < 0 || roundedPosition >= tabStrip.getChildCount()) {
            return;
        }

        // Set the indicator position
        tabStrip.setScrollPosition(position, positionOffset);

        // Scrolls so the indicator's tab stays centred while the indicator moves.
        scrollTo(calculateScrollX(position, positionOffset), 0);

        // Update the 'selected state' view as we scroll, if requested
        if (updateSelectedText) {
            setSelectedTabView(roundedPosition);
        }
    }


    /**
     * In scrollable mode, the tab's centre is aligned with this view's centre and shifted by the
     * fraction of the distance to the next tab's centre. Example: left 300, width 100, view width
     * 400 gives base 150; with next width 140 and offset 0.5, the shift is 240 × 0.5 × 0.5 = 60,
     * so LTR gives 210 and RTL gives 90.
     */
    private int calculateScrollX(int position, float positionOffset) {
        //仅在滑动、参考系为中心情况下才需要计算
        if (tabMode == MODE_SCROLLABLE) {
            this.scrollOffset = positionOffset;
            View selectedChild = tabStrip.getChildAt(position);
            // The last tab has no next tab, so its half-width contribution is 0.
            View nextChild = position + 1 < tabStrip.getChildCount() ? tabStrip.getChildAt(position + 1) : null;
            final int selectedWidth = selectedChild != null ? selectedChild.getWidth() : 0;
            final int nextWidth = nextChild != null ? nextChild.getWidth() : 0;

            // base scroll amount: places center of tab in center of parent
            int scrollBase = selectedChild.getLeft() + (selectedWidth / 2) - (getWidth() / 2);
            // offset amount: fraction of the distance between centers of tabs
            int scrollOffset = (int) ((selectedWidth + nextWidth) * 0.5f * positionOffset);
            // In RTL layouts the next tab lies to the left, so the offset is subtracted.
            return (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_LTR)
                    ? scrollBase + scrollOffset
                    : scrollBase - scrollOffset;
        }

        // Fixed mode never scrolls, because the tabs fill the width.
        return 0;

    }


    /**
     * 初始化tab布局
     */
    private void populateTabs() {
        // Rebuilds every tab view from the adapter and then reselects one tab.
        tabStrip.removeAllViews();
        final TabAdapter adapter = tabAdapter;

        if (adapter == null) {
            return;
        }


        // The previous selection is kept when it is still in range; otherwise the pager's current
        // item is used if in range, or else 0, and the strip is reset. The closing
        // selectTabInternal call passes force as false, so the indicator jumps without animation.
        // Its fromUser is true only when the chosen tab differs from the old one, so a kept
        // selection is not re-announced.
        int oldCount = selectedPosition;
        selectedPosition = -1;
        int curItem = 0;
        if (oldCount < adapter.getCount() && oldCount >= 0) {
            curItem = oldCount;
        } else {
            if (viewPager != null && viewPager.getCurrentItem() < adapter.getCount()) {
                curItem = viewPager.getCurrentItem();
            }
            tabStrip.reset();
        }

        final LayoutInflater inflater = LayoutInflater.from(getContext());

        // Now create the tab views
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            if (tabViewProvider != null) {
                tabView = tabViewProvider.createTabView(inflater, tabStrip, i);
            } else {
                tabView = createTabView(inflater, tabStrip, i);
            }

            // A provider that returns null stops the rebuild with an exception.
            if (tabView == null) {
                throw new IllegalStateException("tabView is null.");
            }


            //强制要求LinearLayout.LayoutParams
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            // Tab views must carry LinearLayout.LayoutParams or none. Missing params default to
            // match_parent, and updateTabLayoutParams then overrides the width.
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }
            tabView.setLayoutParams(lp);
            updateTabLayoutParams((LinearLayout.LayoutParams) tabView.getLayoutParams());
            if (tabClickListener != null) {
                tabView.setOnClickListener(tabClickListener);
            }
            if (tabMinWidth > 0) {
                tabView.setMinimumWidth(tabMinWidth);
            }

            //未设置背景则不设置点击态
            if (tabBackground != null) {
                // Each tab gets its own Drawable from the constant state, so pressed and selected
                // states are not shared between tabs.
                Drawable.ConstantState constantState = tabBackground.getConstantState();
                if (constantState != null) {
                    ViewCompat.setBackground(tabView, constantState.newDrawable());
                }
            }

            //未设置padding强制设置
            int paddingStart = tabView.getPaddingLeft() == 0 ? tabPaddingStart : tabView.getPaddingLeft();
            // A padding of 0 counts as unset and is replaced by the configured default; left and
            // right are used as start and end.
            int paddingEnd = tabView.getPaddingRight() == 0 ? tabPaddingEnd : tabView.getPaddingRight();
            tabView.setPadding(paddingStart, tabView.getPaddingTop(), paddingEnd, tabView.getPaddingBottom());

            //未设置margin强制设置
            if (lp.leftMargin == 0) {
                // Likewise, a zero margin takes the configured margin.
                lp.leftMargin = tabMarginStart;
            }
            if (lp.rightMargin == 0) {
                lp.rightMargin = tabMarginEnd;
            }
            tabStrip.addView(tabView);
        }
        //如果和上次选中的位置一样,则不回调
        selectTabInternal(curItem, true, false, curItem!=oldCount);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public TabSlidingStrip.Indicator getStripColorizer() {
        return tabStrip.getIndicator();
    }

    public TabSlidingStrip.Divider getStripRenderer() {
        return tabStrip.getDivider();
    }

    public void setTabTextColorsFromColors(@ColorInt int normalTextColor, @ColorInt int selectedTextColor) {
        setTabTextColors(createTabTextColors(normalTextColor, selectedTextColor));
    }

    public void setTabTextColorsFromResources(int normalTextRes, int selectedTextRes) {
        setTabTextColors(createTabTextColors(ResourcesCompat.getColor(getResources(), normalTextRes, getContext().getTheme()),
                ResourcesCompat.getColor(getResources(), selectedTextRes, getContext().getTheme())));
    }
    /**
     * Compares by identity and recolours only tabs that contain an android.R.id.text1 TextView.
     */
    public void setTabTextColors(ColorStateList colors) {
        if (tabTextColors != colors) {
            tabTextColors = colors;
            if (this.tabAdapter != null) {
                int mTabCount = tabAdapter.getCount();
                for (int i = 0; i < mTabCount; i++) {
                    View child = tabStrip.getChildAt(i);
                    TextView textView = child.findViewById(android.R.id.text1);
                    if (textView != null) {
                        textView.setTextColor(tabTextColors);
                    }
                }

            }
        }
    }

    public ColorStateList getTabTextColors() {
        return tabTextColors;
    }

    /**
     * The order matters: a ColorStateList uses the first matching set, and the empty set matches
     * any state, so the selected entry must come first.
     */
    private static ColorStateList createTabTextColors(@ColorInt int normalTextColor, @ColorInt int selectedTextColor) {
        return new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        }, new int[]{
                selectedTextColor,
                normalTextColor
        });
    }

    public void addOnTabSelectedListener(@NonNull final OnTabSelectedListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !tabSelectedListeners.contains(listener)) {
            tabSelectedListeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(@Nullable final OnTabSelectedListener listener) {
        tabSelectedListeners.remove(listener);
    }

    public void addOnTabClickListener(@NonNull final OnTabClickListener listener) {
        if (listener != null && !tabClickListeners.contains(listener)) {
            tabClickListeners.add(listener);
        }
    }

    public void removeOnTabClickListener(@Nullable final OnTabClickListener listener) {
        tabClickListeners.remove(listener);
    }

    private final ArrayList<OnTabSelectedListener> tabSelectedListeners = new ArrayList<>();

    private final ArrayList<OnTabClickListener> tabClickListeners = new ArrayList<>();


    /**
     * Selects the clicked tab before sending click callbacks; views not in the strip give -1 and
     * are ignored.
     */
    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = tabStrip.indexOfChild(view);
            if (position > -1 && position < tabAdapter.getCount()) {
                setSelected(position);
                dispatchTabClick(view, position);
            }
        }
    };

    /**
     * The provider takes effect on the next rebuild, not immediately.
     */
    public void setTabViewProvider(@Nullable TabViewProvider tabViewProvider) {
        if (this.tabViewProvider == tabViewProvider) {
            return;
        }

        this.tabViewProvider = tabViewProvider;
    }

    public void setTabPadding(int paddingStart, int paddingEnd) {
        this.tabPaddingStart = paddingStart;
        this.tabPaddingEnd = paddingEnd;
        // Rebuilds all tabs, but the new padding reaches only tabs whose own padding is 0.
        populateTabs();
    }

    /**
     * Same rule for margins: only zero margins are replaced.
     */
    public void setTabMargin(int tabMarginStart, int tabMarginEnd) {
        this.tabMarginStart = tabMarginStart;
        this.tabMarginEnd = tabMarginEnd;
        populateTabs();
    }

    /**
     * Selection callbacks, sent in reverse registration order.
     */
    public interface OnTabSelectedListener {

        void onTabSelected(View view, int position);

        void onTabUnselected(View view, int position);

        void onTabReselected(View view, int position);
    }

    /**
     * Sent after a click has selected the tab.
     */
    public interface OnTabClickListener {
        void onTabClick(View view, int position);

    }


    /**
     * Both changes and invalidation rebuild all tabs. A single instance is registered on both the
     * TabAdapter and the bound PagerAdapter.
     */
    private class TabDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            populateTabs();
        }

        @Override
        public void onInvalidated() {
            populateTabs();
        }
    }

    private TabDataSetObserver dataSetObserver = new TabDataSetObserver();


    /**
     * Exposes a ViewPager's pages and titles as a TabAdapter.
     */
    private class ViewPagerTabAdapter extends TabAdapter {

        private final ViewPager viewPager;

        public ViewPagerTabAdapter(final ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        /**
         * Reads the pager's adapter on every call, so counts and titles follow whatever adapter
         * the pager holds at that moment.
         */
        PagerAdapter getPagerAdapter() {
            return viewPager.getAdapter();
        }

        @Override
        public int getCount() {
            return getPagerAdapter().getCount();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return getPagerAdapter().getPageTitle(position);
        }
    }

    private TabSlidingStrip tabStrip;

    public interface TabViewProvider {
        View createTabView(LayoutInflater inflater, ViewGroup parent, int position);
    }


    /**
     * Minimal tab data source; notifyChanged reaches registered observers, which rebuild the tabs.
     */
    public abstract static class TabAdapter {
        private final DataSetObservable observable = new DataSetObservable();

        public abstract CharSequence getPageTitle(int position);

        public abstract int getCount();

        public void registerObserver(final DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterObserver(final DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }

        public void notifyChanged() {
            observable.notifyChanged();
        }


    }

    /**
     * 因修改了LayoutParams高度为match_parent，系统自定义的预览视图中心效果将失效
     * 重写{@link #isInEditMode()}来支持AndroidStudio的预览效果系统以确保系统在预览上的中心效果
     */
    @Override
    public boolean isInEditMode() {
        return true;
    }

    /**
     * The default tab view needs an android.R.id.text1 TextView in design_tab_sliding_item; the
     * text size is applied in pixels.
     */
    public View createTabView(LayoutInflater inflater, ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.design_tab_sliding_item, container, false);

        TextView textView = view.findViewById(android.R.id.text1);
        textView.setGravity(Gravity.CENTER);
        textView.setText(tabAdapter.getPageTitle(position));
        textView.setTextColor(tabTextColors);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        return view;
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(minHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reapplies the selected states after the bounds change.
        if (changed) {
            setSelectedTabView(selectedPosition);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //强制按照最小高度处理
        final int idealHeight = (int) ((ViewCompat.getMinimumHeight(this) > 0 ? ViewCompat.getMinimumHeight(this) : minTabHeight) + getPaddingTop() + getPaddingBottom());
        // The ideal height is the minimum height, or minTabHeight when unset, plus vertical
        // padding. Example: minTabHeight 48 px and padding 4 + 4 gives 56; AT_MOST 40 measures
        // exactly 40. UNSPECIFIED measures exactly 56, and EXACTLY is left unchanged.
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(idealHeight, MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY);
                break;
            case MeasureSpec.UNSPECIFIED:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(idealHeight, MeasureSpec.EXACTLY);
                break;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            final View child = getChildAt(0);
            boolean remeasure = false;

            // Fixed mode forces the strip to exactly this width. Scrollable mode only stretches a
            // narrower strip, so a wider one keeps its width and scrolls.
            switch (tabMode) {
                case MODE_FIXED:
                    // Fill the whole container
                    remeasure = child.getMeasuredWidth() != getMeasuredWidth();
                    break;
                case MODE_SCROLLABLE:
                    // Else, we'll allow the tab strip to scroll if we need to
                    remeasure = child.getMeasuredWidth() < getMeasuredWidth();
                    break;
            }

            if (remeasure) {
                // Re-measure the child with a widthSpec set to be exactly our measure width
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                        MeasureSpec.EXACTLY);
                int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                        getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }

    }

    private void dispatchTabSelected(final View view, final int position) {
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return;
        }
        // Iterating backwards lets a listener remove itself during the callback without another
        // listener being skipped.
        for (int i = tabSelectedListeners.size() - 1; i >= 0; --i) {
            tabSelectedListeners.get(i).onTabSelected(view, position);
        }
    }

    /**
     * Same guard and order as dispatchTabSelected; a position of -1 is dropped here.
     */
    private void dispatchTabUnselected(final View view, final int position) {
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return;
        }
        for (int i = tabSelectedListeners.size() - 1; i >= 0; --i) {
            tabSelectedListeners.get(i).onTabUnselected(view, position);
        }
    }

    /**
     * Reached only for a repeated selection with fromUser true.
     */
    private void dispatchTabReselected(final View view, final int position) {
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return;
        }
        for (int i = tabSelectedListeners.size() - 1; i >= 0; --i) {
            tabSelectedListeners.get(i).onTabReselected(view, position);
        }
    }

    /**
     * The range check uses the strip's child count, matching the index taken from indexOfChild.
     */
    private void dispatchTabClick(final View view, final int position) {
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return;
        }
        for (int i = tabClickListeners.size() - 1; i >= 0; --i) {
            tabClickListeners.get(i).onTabClick(view, position);
        }
    }
}
