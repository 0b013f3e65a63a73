package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tabs over a ViewPager: one text tab a page (its page title), a line under the current tab that follows
 * the swipe, and a tap on a tab opens its page. The selected tab can be set in another typeface style.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Told which page was chosen, and whether by a swipe rather than a tap on its tab. */
    public interface OnPageSelectListener {
        void onPageSelect(int position, boolean fromSwipe);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnPageSelectListener pageSelectListener;
    private ColorStateList tabTextColor;
    private int currentPosition;
    private float currentPositionOffset;
    private int selectedTypefaceStyle = Typeface.NORMAL;
    private int normalTypefaceStyle = Typeface.NORMAL;
    private boolean tappedTab;
    private final int indicatorHeight;
    private final int tabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = context.getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density);
        tabPadding = (int) (12 * density);
        indicatorPaint.setColor(0xFFFE5A4C);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public LinearLayout getTabsContainer() {
        return tabsContainer;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setOnPageSelectListener(OnPageSelectListener listener) {
        pageSelectListener = listener;
    }

    /** Rebuilds the tabs from the pager's titles. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        currentPosition = pager == null ? 0 : Math.min(pager.getCurrentItem(), Math.max(0, count - 1));
        applyTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    tappedTab = true;
                    pager.setCurrentItem(position);
                    tappedTab = false;
                }
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTabTextColorStateList(ColorStateList colors) {
        tabTextColor = colors;
    }

    /** Sets the tab colours and applies them to the tabs already shown. */
    public void setTabTextColorStateListWithUpdate(ColorStateList colors) {
        tabTextColor = colors;
        applyTabStyles();
    }

    /** The selected tab in selectedStyle, the others in normalStyle (Typeface styles), selecting position. */
    public void setTabStyle(int selectedStyle, int normalStyle, int position) {
        selectedTypefaceStyle = selectedStyle;
        normalTypefaceStyle = normalStyle;
        currentPosition = position;
        applyTabStyles();
    }

    public void updateTab(int selectedStyle, int normalStyle, int position) {
        setTabStyle(selectedStyle, normalStyle, position);
    }

    public void updateTabStyle(int selectedStyle, int normalStyle, int position) {
        setTabStyle(selectedStyle, normalStyle, position);
    }

    public void updateIndicator(int selectedStyle, int normalStyle, int position) {
        setTabStyle(selectedStyle, normalStyle, position);
    }

    public void updateTabTypeface(int selectedStyle, int normalStyle, int position) {
        setTabStyle(selectedStyle, normalStyle, position);
    }

    public void refreshTabStyle(int selectedStyle, int normalStyle, int position) {
        setTabStyle(selectedStyle, normalStyle, position);
    }

    /** The position of the selected tab. */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        currentPositionOffset = 0f;
        applyTabStyles();
        invalidate();
    }

    private void applyTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            boolean selected = i == currentPosition;
            child.setSelected(selected);
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                tab.setTypeface(Typeface.defaultFromStyle(selected ? selectedTypefaceStyle : normalTypefaceStyle));
                if (tabTextColor != null) {
                    tab.setTextColor(tabTextColor);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private void scrollToChild(int position) {
        if (position < tabsContainer.getChildCount()) {
            View child = tabsContainer.getChildAt(position);
            smoothScrollTo(Math.max(0, child.getLeft() - (getWidth() - child.getWidth()) / 2), 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0f;
            applyTabStyles();
            scrollToChild(position);
            invalidate();
            if (pageSelectListener != null) {
                pageSelectListener.onPageSelect(position, !tappedTab);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
