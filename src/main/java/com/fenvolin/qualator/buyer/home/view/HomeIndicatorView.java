/*
 * Draws one indicator drawable that slides under the tabs of a CommonNavigator as its pages
 * scroll. Tab positions arrive through onTabPositionsProvided, and page scroll progress through
 * onPageScrolled. Together they set indicatorX, the drawable's left edge in the navigator's
 * content coordinates. A scroll listener on the bound navigator records its scroll offset, and
 * onDraw subtracts that offset so the indicator stays under its tab while the tab strip scrolls.
 * Nothing is drawn until both the drawable and a non-empty tab list exist.
 */
package com.fenvolin.qualator.buyer.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.widget.ObservableHorizontalScrollView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.CommonNavigator;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.TabPositionHelper;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.IndicatorView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.TabPosition;

import java.util.List;

public class HomeIndicatorView extends View implements IndicatorView {
    /**
     * Null until positions are provided, and cleared on each bindNavigator because positions from
     * an earlier navigator no longer apply.
     */
    private List<TabPosition> tabItems;
    /**
     * Latest scroll offset of the bound navigator, updated by scrollListener and subtracted in
     * onDraw.
     */
    private float scrollX;
    private float scrollY;
    private CommonNavigator navigator;
    private Drawable indicatorDrawable;
    /**
     * Kept so the same listener instance can be removed when another navigator is bound.
     */
    private ObservableHorizontalScrollView.OnScrollChangedListener scrollListener;
    /**
     * Scratch TabPosition handed to every TabPositionHelper.getPosition call.
     */
    private TabPosition tempItem = new TabPosition();

    /**
     * Left edge of the drawable in navigator content coordinates, recomputed on every
     * onPageScrolled.
     */
    private float indicatorX;
    /**
     * Fixed offsets added to the draw translation in onDraw.
     */
    private float baseX;
    private float baseY;

    public HomeIndicatorView(Context context) {
        super(context);
    }

    public HomeIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The drawable must be non-null. Its bounds start at the origin with its intrinsic size, so
     * onDraw positions it only through canvas translation. The same intrinsic width is used for
     * centering in onPageScrolled.
     */
    public void setIndicatorDrawable(Drawable drawable) {
        this.indicatorDrawable = drawable;
        this.indicatorDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * Passing null only unbinds. In that case scroll stays 0 and no listener is attached.
     */
    public void bindNavigator(CommonNavigator commonNavigator) {
        if (navigator != null) {
            // Detaching from the old navigator first stops its scroll events from moving this
            // indicator after the switch.
            navigator.removeScrollChangedListener(scrollListener);
        }
        navigator = commonNavigator;
        tabItems = null;
        scrollX = scrollY = 0;
        if (commonNavigator != null) {
            navigator.addScrollChangedListener(scrollListener = new ObservableHorizontalScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(View v, int l, int t, int oldl, int oldt) {
                    scrollX = l;
                    scrollY = t;
                    invalidate();
                }
            });
            // Seeds the offset from the navigator's current scroll, so the indicator is placed
            // correctly before any scroll event arrives.
            scrollX = commonNavigator.getScrollX();
            scrollY = commonNavigator.getScrollY();
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int i, float x, int y) {
        if (tabItems == null || tabItems.isEmpty()) return;
        TabPosition tabItem = TabPositionHelper.getPosition(tabItems, i, tempItem);
        TabPosition nextTabItem = TabPositionHelper.getPosition(tabItems, i + 1, tempItem);
        int w = indicatorDrawable == null ? 0 : indicatorDrawable.getIntrinsicWidth();
        // indicator is centered on the tab and interpolated towards the next tab
        float indicatorLeft1 = tabItem.left + (tabItem.width() - w) / 2;
        float indicatorLeft2 = nextTabItem.left + (nextTabItem.width() - w) / 2;
        // Linear blend by page offset x. Example: tab at left 0 and width 100, next tab at left
        // 100 and width 100, drawable width 20 give left1 40 and left2 140; with x 0.25 the result
        // is 40 + 100 × 0.25 = 65.
        indicatorX = indicatorLeft1 + (indicatorLeft2 - indicatorLeft1) * x;
        invalidate();
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onTabPositionsProvided(List<TabPosition> list) {
        tabItems = list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indicatorDrawable == null || tabItems == null || tabItems.isEmpty()) {
            return;
        }

        canvas.save();
        // Converts content coordinates to view coordinates: a drawable at content x 65 with the
        // strip scrolled by 30 is drawn at 35 (plus baseX).
        canvas.translate(indicatorX + baseX - scrollX, baseY - scrollY);
        indicatorDrawable.draw(canvas);
        canvas.restore();
    }
}
