/*
 * A horizontally scrolling bar of channel tabs, tied to a ViewPager, with a rounded indicator bar
 * that slides between tabs. setupWithViewPager registers a page listener and builds the tabs
 * through setTabItemTitle, which fills a TabLinearLayout and requests layout. onLayout then
 * records each tab's bounds in tabInfos and, once per new tab list, places the indicator under the
 * first tab. While pages scroll, updateIndicator interpolates mIndicatorRect between the current
 * and next tab, and scrollToTab keeps that pair centred. When a page is selected, the tabs are
 * restyled, the current circle is recorded, an optional PageChangeCallback is told and a tracking
 * event is sent.
 */
package com.jalnelix.expcommunity.view.navigator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.utils.DensityUtils2;
import com.jalnelix.expcommunity.utils.KeyboardUtils;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.utils.EventBuilder;
import com.jalnelix.expcommunity.utils.EventSender;
import com.jalnelix.expcommunity.vap.community.model.RecommendedIndexData;

import java.util.ArrayList;
import java.util.List;

public class WdExpTitleTabNavigator extends HorizontalScrollView {

    private static final int DEFAULT_INACTIVE_COLOR = Color.parseColor("#666666");
    private static final int DEFAULT_ACTIVE_COLOR = Color.parseColor("#333333");
    private static final int DEFAULT_INDICATOR_COLOR = Color.parseColor("#FE5A4C");

    /**
     * Indicator height in pixels: every computation sets its bottom to its top plus this value.
     */
    private static final int RULE_TINT = 5;
    /**
     * Shared by initIndicatorRect, updateIndicator and dispatchDraw. It stays all zero until the
     * first layout with tabs, so nothing visible is drawn before then.
     */
    private RectF mIndicatorRect = new RectF();
    /**
     * Both interpolators are linear, so the left and right edges move in direct proportion to the
     * page offset.
     */
    private Interpolator mStartIntPolator = new LinearInterpolator();
    private Interpolator mEndIntPolater = new LinearInterpolator();
    private TabLinearLayout tabLayout;
    private PageChangeCallback pageChangeListener;
    private int mIndicatorColor;
    private int mIndicatorVerticalPadding;
    private int mIndicatorHorizontalPadding;
    private float  mIndicatorRadius;
    private Paint mIndicatorPaint;
    /**
     * Fraction of this view's width at which scrollToTab places a tab's centre; 0.5 centres it.
     */
    private float mScrollOffsetRatio = 0.5f;
    /**
     * Rebuilt on every layout; entry i holds the bounds of tab i, which matches page i.
     */
    private List<TabInfo> tabInfos = new ArrayList<>();
    private ViewPager viewPager;

    public WdExpTitleTabNavigator(Context context) {
        this(context,null);
    }

    /**
     * Reads styling from XML attributes, falling back to the defaults shown, then builds the tab
     * row child and the indicator paint. The indicator padding widens the bar on both sides and
     * shifts it vertically, and a negative vertical padding moves it down.
     */
    public WdExpTitleTabNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.WdExpTitleTabNavigator);
        int colorInactive = array.getColor(R.styleable.WdExpTitleTabNavigator_wd_lib_exp_tabview_color_inactivo, DEFAULT_INACTIVE_COLOR);
        int colorActive = array.getColor(R.styleable.WdExpTitleTabNavigator_wd_lib_exp_tabview_color_active,DEFAULT_ACTIVE_COLOR);
        float mTextSize = array.getDimension(R.styleable.WdExpTitleTabNavigator_wd_lib_exp_tabview_text_size,13f);
        int mLeftMargin = (int) array.getDimension(R.styleable.WdExpTitleTabNavigator_wd_lib_exp_tabview_padding_left,DensityUtils2.dp2px(getContext(),15f));
        int mRightMargin = (int) array.getDimension(R.styleable.WdExpTitleTabNavigator_wd_lib_exp_tabview_padding_right,DensityUtils2.dp2px(getContext(),15f));
        int mTopMargin = (int) array.getDimension(R.styleable.WdExpTitleTabNavigator_wd_lib_exp_tabview_padding_top,DensityUtils2.dp2px(getContext(),0));
        int mBottomMargin = (int) array.getDimension(R.styleable.WdExpTitleTabNavigator_wd_lib_exp_tabview_padding_bottom,DensityUtils2.dp2px(getContext(),0));
        mIndicatorColor = array.getColor(R.styleable.WdExpTitleTabNavigator_wd_lib_exp_indicator_fill_color,DEFAULT_INDICATOR_COLOR);
        mIndicatorRadius = array.getDimension(R.styleable.WdExpTitleTabNavigator_wd_lib_exp_indicator_round_radius,DensityUtils2.dp2px(getContext(),0));
        mIndicatorVerticalPadding = (int) array.getDimension(R.styleable.WdExpTitleTabNavigator_wd_lib_exp_indicator_vertical_padding,DensityUtils2.dp2px(getContext(),-13f));
        mIndicatorHorizontalPadding = (int) array.getDimension(R.styleable.WdExpTitleTabNavigator_wd_lib_exp_indicator_horizontal_padding,DensityUtils2.dp2px(getContext(),1f));
        array.recycle();
        // The tab row must be the only child, because onMeasure and onLayout read getChildAt(0).
        initTabLayout(context,colorActive,colorInactive,mTextSize, mLeftMargin,mRightMargin,mTopMargin,mBottomMargin);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        mIndicatorPaint = new Paint();
        mIndicatorPaint.setColor(mIndicatorColor);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
        mIndicatorPaint.setAntiAlias(true);


        scroller = new Scroller(context);
    }

    private void initTabLayout(Context context,int selectedColor,int normalColor, float textSize, int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
        tabLayout = new TabLinearLayout(context,selectedColor,normalColor,textSize,leftMargin,rightMargin,topMargin,bottomMargin);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT
        );
        addView(tabLayout,layoutParams);
    }



    /**
     * The indicator is drawn before super, so the tab text paints over it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.drawRoundRect(mIndicatorRect,mIndicatorRadius,mIndicatorRadius,mIndicatorPaint);
        super.dispatchDraw(canvas);
    }

    /**
     * With one child, an AT_MOST axis wraps the child's measured size, with the width no larger
     * than the spec size, and any other mode takes the spec size. With no child the view is 0 x 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();

        measureChildren(widthMeasureSpec,heightMeasureSpec);

        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuremode = MeasureSpec.getMode(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        if(childCount == 0) {
            setMeasuredDimension(0,0);
        }else if(measuremode == MeasureSpec.AT_MOST && measureModeHeight == MeasureSpec.AT_MOST){
            View child = getChildAt(0);
            setMeasuredDimension(Math.min(child.getMeasuredWidth(),measureWidth),child.getMeasuredHeight());
        }else if(measuremode == MeasureSpec.AT_MOST) {
            View child = getChildAt(0);
            setMeasuredDimension(Math.min(child.getMeasuredWidth(),measureWidth),measureHeight);
        }else if(measureModeHeight == MeasureSpec.AT_MOST) {
            View child = getChildAt(0);
            setMeasuredDimension(measureWidth,child.getMeasuredHeight());
        }else {
            setMeasuredDimension(measureWidth,measureHeight);
        }
    }

    /**
     * Places the tab row at its measured size from the origin; scrolling uses scrollTo rather than
     * moving the child. Tab bounds are only valid after this layout, so positions are collected
     * here and the indicator's first placement waits on pendingIndicatorInit.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        child.layout(0,0,child.getMeasuredWidth(),child.getMeasuredHeight());
        if(indexDatas != null &&indexDatas.size() > 0) {
            collectTabPositions();
            if(pendingIndicatorInit) {
                initIndicatorRect();
                pendingIndicatorInit = false ;
            }
        }
    }

    private Scroller scroller;
    /**
     * Uses the same geometry as updateIndicator at offset 0 on tab 0. With a vertical padding of
     * -39 px, top is contentTop + 78 and bottom is contentTop + 83.
     */
    private void initIndicatorRect() {
        mIndicatorRect.left = tabInfos.get(0).contentLeft - mIndicatorHorizontalPadding;
        mIndicatorRect.top = tabInfos.get(0).contentTop - mIndicatorVerticalPadding*2;
        mIndicatorRect.right = tabInfos.get(0).contentRight + mIndicatorHorizontalPadding;
        mIndicatorRect.bottom = tabInfos.get(0).contentTop - mIndicatorVerticalPadding*2 + RULE_TINT;
    }

    /**
     * Expects tabLayout to hold one TabTextView per indexDatas entry, in order, as setTabItem
     * builds them; the cast fails for any other child type.
     */
    private void collectTabPositions() {
        tabInfos.clear();
        TabInfo info ;
        TabTextView tabView ;
        for(int i = 0 ; i <  indexDatas.size() ; i++) {
            info = new TabInfo();
            tabView = (TabTextView) tabLayout.getChildAt(i);
            info.left = tabView.getLeft();
            info.top = tabView.getTop();
            info.right = tabView.getRight();
            info.bottom = tabView.getBottom();
            info.contentLeft = tabView.getContentLeft();
            info.contentTop = tabView.getContentTop();
            info.contentRight = tabView.getContentRight();
            info.contentBottom = tabView.getContentBottom();
            tabInfos.add(info);
        }
    }



    /**
     * Set by setTabItemTitle and cleared once onLayout has placed the indicator, so each new tab
     * list resets the indicator to the first tab exactly once.
     */
    private boolean pendingIndicatorInit = false;
    /**
     * The navigator's own copy of the channel list; onLayout, collectTabPositions and
     * onPageSelected index into it.
     */
    private List<RecommendedIndexData.Channel> indexDatas = new ArrayList<>();

    /**
     * The list must be non-empty, since its first entry is recorded as the current circle before
     * anything else. Tabs are created before click listeners are bound to them. requestLayout
     * leads to onLayout, which collects the new positions and re-places the indicator.
     */
    public void setTabItemTitle(List<RecommendedIndexData.Channel> indexDatas) {
        this.indexDatas.clear();
        this.indexDatas.addAll(indexDatas);
        ToastUtils2.setCurrentCircle(indexDatas.get(0).circleId,indexDatas.get(0).circleName);
        pendingIndicatorInit = true;
        tabLayout.setTabItem(indexDatas);
        bindTabClicks();
        requestLayout();
    }

    /**
     * Each click moves the ViewPager to that tab's index, so viewPager must already be set. The
     * page callbacks that follow then restyle the tabs and move the indicator.
     */
    private void bindTabClicks() {
        int tabCount = tabLayout.getChildCount();
        for(int i = 0 ; i < tabCount ; i ++) {
            final int position = i ;
            View child = tabLayout.getChildAt(i);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
    }


    /**
     * The listener is registered before the tabs are built, so page events drive the indicator
     * from the start. selectTab(0) styles the first tab directly because setCurrentItem on the
     * page that is already current need not call onPageSelected. Fresh tabs all start unselected,
     * so no reset is needed first.
     */
    public void setupWithViewPager( ViewPager viewPager,List<RecommendedIndexData.Channel> indexDatas){
        this.viewPager = viewPager;
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the first visible page and positionOffset its fraction from 0 to 1
                // toward the next one; the indicator and the scroll both follow it on every
                // callback.
                updateIndicator(position,positionOffset);
                scrollToTab(position,positionOffset);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled2(position, positionOffset, positionOffsetPixels);
                }
                Log.e("navigator" , "scrolled position = " + position + "   offset =" + positionOffset) ;
            }

            @Override
            public void onPageSelected(int position) {
                 // Resetting before selecting leaves exactly one tab coloured and bold.
                 tabLayout.resetTabs();
                 tabLayout.selectTab(position);
                ToastUtils2.setCurrentCircle(WdExpTitleTabNavigator.this.indexDatas.get(position).circleId,WdExpTitleTabNavigator.this.indexDatas.get(position).circleName);

                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected2(position);
                }
                // The event carries the circle id just recorded and the tab index, both as
                // strings.
                EventSender.send(
                        KeyboardUtils.TrackEvent.TAB_SELECTED,
                        EventBuilder.create().put(KeyboardUtils.TrackEvent.KEY_CIRCLE_ID,ToastUtils2.getCurrentCircleId()+"")
                                .put(KeyboardUtils.TrackEvent.KEY_TAB_POSITION,position+"")
                                .build());
                Log.e("navigator" , "selected position = " + position) ;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged2(state);
                }
            }
        });
        setTabItemTitle(indexDatas);
        this.viewPager.setCurrentItem(0);
        tabLayout.selectTab(0);
    }


    /**
     * Replaces the tabs and returns to page 0; setupWithViewPager must have run first or this
     * throws.
     */
    public void setTabTitles(List<RecommendedIndexData.Channel> indexDatas) {
        if(viewPager == null) {
            throw new NullPointerException("mviewpager is null");
        }
        setTabItemTitle(indexDatas);
        viewPager.setCurrentItem(0);
        tabLayout.selectTab(0);
    }

    /**
     * Needs tabInfos filled by a layout. Indices are capped at the last tab, so on the last page
     * next equals current and the bar stays put. Example: current contentLeft 100, next 250 and
     * offset 0.4 give left = 160 minus the horizontal padding. The right edge moves the same way
     * between the two contentRight values, and top and bottom match initIndicatorRect.
     */
    public void updateIndicator(int position,float positionOffset) {
        Log.e("navigator","indicator positon = "+position+"  offset = "+positionOffset);
        int currentTabIndex = Math.min(tabInfos.size()-1,position);
        int nextTabIndex = Math.min(tabInfos.size()-1,position+1);
        TabInfo currentTab = tabInfos.get(currentTabIndex);
        TabInfo nextTab = tabInfos.get(nextTabIndex);
        mIndicatorRect.left = currentTab.contentLeft - mIndicatorHorizontalPadding + (nextTab.contentLeft - currentTab.contentLeft) * mStartIntPolator.getInterpolation(positionOffset);
        mIndicatorRect.top = currentTab.contentTop - mIndicatorVerticalPadding*2;
        mIndicatorRect.right = currentTab.contentRight + mIndicatorHorizontalPadding + (nextTab.contentRight - currentTab.contentRight) * mEndIntPolater.getInterpolation(positionOffset);
        mIndicatorRect.bottom = currentTab.contentTop - mIndicatorVerticalPadding*2 + RULE_TINT;

        Log.e("mIndicatorV",""+mIndicatorVerticalPadding);
        Log.e("mContentTop",""+currentTab.contentTop);
        Log.e("mContentBottom",""+currentTab.contentBottom);

        invalidate();
    }


    /**
     * Each target scroll puts one tab's centre at mScrollOffsetRatio of the width, and the result
     * blends the two targets by offset. Example: width 1000, centres 700 and 900 and offset 0.5
     * give targets 200 and 400, so scrollTo(300); HorizontalScrollView clamps values beyond its
     * scroll range.
     */
    public void scrollToTab(int position,float offset) {
        int currentTabIndex = Math.min(tabInfos.size()-1,position);
        int nextTabIndex = Math.min(tabInfos.size()-1,position+1);
        TabInfo currentTab = tabInfos.get(currentTabIndex);
        TabInfo nextTab = tabInfos.get(nextTabIndex);
        float currentScrollX = currentTab.centerX() - getWidth() * mScrollOffsetRatio;
        float nextScrollX = nextTab.centerX() - getWidth() * mScrollOffsetRatio;
        scrollTo((int) (currentScrollX+(nextScrollX-currentScrollX)*offset),0);

    }


    /**
     * The callback is optional; each forward checks for null first.
     */
    public void setNavagitorOnPageChangeListenr(PageChangeCallback callback) {
        this.pageChangeListener = callback;
    }




    /**
     * Gets the ViewPager events with the same arguments. Scroll and selection events arrive after
     * the navigator has moved its indicator or restyled its tabs.
     */
    public interface PageChangeCallback {
        void onPageScrolled2(int position,float positionOffset,int positionPixels);
        void onPageSelected2(int position);
        void onPageScrollStateChanged2(int state);
    }
}
