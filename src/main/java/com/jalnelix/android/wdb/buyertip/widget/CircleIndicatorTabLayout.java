/*
 * The constructor that takes attributes adds five tabs, each with an inflated custom view whose
 * parent is tagged with its index 0 to 4. Indicator placement follows the same steps as the home
 * tab layout: scheduleInit defers initTabs, which sets the icon origin and records tab widths and
 * centre positions, updateIndicator computes the slide offset, and dispatchDraw paints the bitmap.
 * Because updateIndicatorBounds returns early without an icon, setmSlideIcon has to run before the
 * posted initTabs for the indicator ever to show. setupWithViewPager also records whether a pager
 * was attached.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalnelix.android.wdb.buyertip.R;

import java.lang.reflect.Field;

import melrelor.buyertip.AppUtil2;

/**
 * Draws the same bitmap indicator as BuyerTipHomeTabLayout, but starts with no icon. Until
 * setmSlideIcon is called, dispatchDraw draws no indicator.
 */
public class CircleIndicatorTabLayout extends TabLayout {

    /**
     * Set true by setupWithViewPager with a non-null pager; a later null pager leaves it true.
     */
    public boolean attachedToPager;
    private float[] tabWidths;
    private float[] tabPositions;
    private float tabWidth;
    private float offsetX;
    private float offsetY;
    private float indicatorOffset;
    private int currentPage;
    private boolean initialized = false;// 用来标志是否初始化完毕

    private Bitmap slideIcon;

    public CircleIndicatorTabLayout(Context context) {
        super(context);
    }

    public CircleIndicatorTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addIndicatorTabs();
    }

    /**
     * Defers initTabs via post so tab widths come from a finished layout.
     */
    public void scheduleInit() {
        CircleIndicatorTabLayout.this.post(new Runnable() {
            @Override
            public void run() {
                initTabs();
            }
        });
    }

    private void addIndicatorTabs() {
        for (int i = 0; i < 5; i++) {
            TabLayout.Tab tab = newTab();
            tab.setCustomView(LayoutInflater.from(getContext()).inflate(R.layout.wdb_buyer_tips_circle_indicator_view, null));
            // The tag goes on the view that holds the custom view, so a listener on that view can
            // read the tab index.
            if (tab.getCustomView() != null) {
                ((View) tab.getCustomView().getParent()).setTag(i);
            }
            addTab(tab);
        }
    }

    /**
     * 更新滚动条的位置
     */
    public void updateIndicator(int position, float positionOffSet) {
        if (position == 0) {
            if (tabWidths == null) {
                indicatorOffset = positionOffSet;
            } else {
                indicatorOffset = positionOffSet * (tabWidths[0] + tabWidths[1]) / 2;
            }
            // Only position 0 gets this 6dp shift; later positions start from tabPositions, where
            // tabPositions[0] equals offsetX.
            indicatorOffset += AppUtil2.DensityUtil.dpToPx(getContext(), 6.0F);
        } else if (tabWidths != null && position < tabWidths.length - 1) {
            // Uses the distance between the centres of tab position and the next tab; the last
            // position keeps its previous offset.
            indicatorOffset = tabPositions[position] - offsetX + positionOffSet * ((tabWidths[position] + tabWidths[position + 1]) / 2);
        }
        invalidate();
    }

    /**
     * No redraw here; the icon first shows after an initTabs that runs with it set.
     */
    public void setmSlideIcon(Bitmap bitmap) {
        this.slideIcon = bitmap;
    }

    /**
     * 反射获取 TabLayout 内部的 LinearLayout，并关闭其子视图剪切
     */
    public LinearLayout getTabStrip() {
        Field f = null;
        try {
            f = TabLayout.class.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        try {
            f = TabLayout.class.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Material TabLayout names the field differently; its first child is the strip.
        if (f == null) {
            // A first child that isn't a LinearLayout yields null, and initTabs then skips all
            // setup.
            if (!(getChildAt(0) instanceof LinearLayout)) {
                return null;
            }
            LinearLayout strip = (LinearLayout) getChildAt(0);
            strip.setClipChildren(false);
            return strip;
        }
        f.setAccessible(true);
        LinearLayout ll = null;
        try {
            ll = (LinearLayout) f.get(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        ll.setClipChildren(false);
        return ll;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Both checks are needed: initialized stays false until an icon was present during
        // initTabs.
        if (initialized && slideIcon != null) {
            canvas.save();
            canvas.translate(offsetX + indicatorOffset, offsetY);
            canvas.drawBitmap(slideIcon, 0, 0, null);
            canvas.restore();
        }
        super.dispatchDraw(canvas);
    }

    /**
     * 初始化滚动条
     */
    private void initTabs() {
        LinearLayout ll = getTabStrip();
        if (ll == null) {
            return;
        }
        // Runs first so offsetX is ready for tabPositions[0] in the loop.
        updateIndicatorBounds(ll, currentPage);
        tabWidths = new float[ll.getChildCount()];
        tabPositions = new float[ll.getChildCount()];
        for (int i = 0; i < ll.getChildCount(); i++) {
            LinearLayout v = (LinearLayout) ll.getChildAt(i);
            //如果不加上这句，clipChildren会不起作用，LinearLayout可以绘制它的孩子，但是超出自身的区域，不会绘制
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            v.setClipChildren(false);
            v.setClipToPadding(false);
            if (i == 0) {
                v.setPadding(AppUtil2.DensityUtil.dpToPx(getContext(), 21.0F), 30, AppUtil2.DensityUtil.dpToPx(getContext(), 12.0F), 30);
            } else {
                v.setPadding(AppUtil2.DensityUtil.dpToPx(getContext(), 12.0F), 30, AppUtil2.DensityUtil.dpToPx(getContext(), 12.0F), 30);
            }
            tabWidths[i] = v.getWidth();
            tabPositions[0] = offsetX;
            //获得每个按钮的位置，指的是X轴坐标
            if (i > 0) {
                // Each entry adds half of two neighbouring widths, the distance between their
                // centres, e.g. 100 and 140 add 120.
                tabPositions[i] = tabPositions[i - 1] + (tabWidths[i - 1] + tabWidths[i]) / 2;
            }
        }
    }


    /**
     * indicator的位置
     */
    private void updateIndicatorBounds(LinearLayout ll, int position) {
        if (slideIcon == null) {
            return;
        }

        if (ll.getChildAt(0) != null) {
            tabWidth = ll.getChildAt(0).getWidth();
            // Tab width 100 and a 24px icon place the icon at x 38, centred under the first tab.
            offsetX = tabWidth / 2 - slideIcon.getWidth() / 2;
            offsetY = getBottom() - getTop() - getPaddingBottom() - slideIcon.getHeight();
        }
        initialized = true;
    }

    /**
     * The base class links tabs and pager; this override only records the link.
     */
    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        if (viewPager != null) {
            attachedToPager = true;
        }
    }

    public boolean isAttachedToPager() {
        return attachedToPager;
    }

    public void reset() {

    }
}
