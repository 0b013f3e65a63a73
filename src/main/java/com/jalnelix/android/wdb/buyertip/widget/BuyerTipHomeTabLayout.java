/*
 * Draws a bitmap indicator under the tabs and slides it as a page scrolls. The constructor that
 * takes attributes turns the icon drawable into a bitmap. scheduleInit defers initTabs, which
 * finds the tab strip, places the icon under the first tab through updateIndicatorBounds, resets
 * each tab's padding and records tab widths and centre positions. updateIndicator turns a page
 * position and fraction into indicatorOffset, and dispatchDraw paints the bitmap at offsetX plus
 * that offset. The one-argument constructor loads no icon, so that instance draws no indicator
 * until setmSlideIcon is called.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.buyertip.R;

import java.lang.reflect.Field;

public class BuyerTipHomeTabLayout extends TabLayout {


    /**
     * Width of each tab view from its last layout, filled by initTabs; null until then, which
     * updateIndicator checks.
     */
    private float[] tabWidths;
    /**
     * Indicator x for each tab: entry 0 is offsetX, and each later entry adds the distance between
     * neighbouring tab centres.
     */
    private float[] tabPositions;
    private float tabWidth;
    /**
     * Icon origin that centres it under the first tab, set by updateIndicatorBounds.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Added to offsetX when drawing, so 0 keeps the icon under the first tab.
     */
    private float indicatorOffset;
    private int screenWidth;
    private boolean initialized = false;// 用来标志是否初始化完毕

    private Bitmap slideIcon;

    public BuyerTipHomeTabLayout(Context context) {
        super(context);
    }

    public BuyerTipHomeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable drawable = getResources().getDrawable(R.drawable.wdb_buyer_tips_indicator_icon);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        slideIcon = bitmap;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * post queues initTabs on the UI thread, so it runs after the current pass and reads widths
     * from the latest layout.
     */
    public void scheduleInit() {
        BuyerTipHomeTabLayout.this.post(new Runnable() {
            @Override
            public void run() {
                initTabs();
            }
        });
    }

    /**
     * Rasterises the drawable at its intrinsic size and swaps the icon; offsetX and offsetY keep
     * the old icon's size until initTabs runs again.
     */
    public void useWhiteIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.wdb_buyer_tips_indicator_icon_white);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        setmSlideIcon(bitmap);
        invalidate();
    }

    public void useDefaultIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.wdb_buyer_tips_indicator_icon);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        setmSlideIcon(bitmap);
        invalidate();
    }

    /**
     * 更新滚动条的位置
     */
    public void updateIndicator(int position, float positionOffSet) {
        if (position == 0) {
            if (tabWidths == null) {
                indicatorOffset = positionOffSet;
            } else {
                // Moves by the distance between the first two tab centres, e.g. widths 100 and 140
                // at fraction 0.5 give 0.5 * 240 / 2 = 60, then 6dp is added below.
                indicatorOffset = positionOffSet * (tabWidths[0] + tabWidths[1]) / 2;
            }
            indicatorOffset += AppUtil.DensityUtil.dip2px(getContext(), 6.0F);
        } else if (tabWidths != null && position < tabWidths.length - 1) {
            // For widths 100, 140, 120 and offsetX 38, position 1 at fraction 0.5 gives 158 - 38 +
            // 0.5 * 130 = 185; the last position leaves the offset unchanged.
            indicatorOffset = tabPositions[position] - offsetX + positionOffSet * ((tabWidths[position] + tabWidths[position + 1]) / 2);
        }
        invalidate();
    }

    /**
     * Only stores the bitmap; it neither redraws nor recomputes offsets.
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
            // Internal field of the Material TabLayout. If it is not found, the strip is taken
            // from the layout's first child instead.
            f = TabLayout.class.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // With no reflected field, the first child counts as the strip only when it is a
        // LinearLayout; otherwise null, and initTabs then does nothing.
        if (f == null) {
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
        // Without an icon only the tab views are drawn.
        if (slideIcon == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // Drawn before super.dispatchDraw so the tab views paint over the icon, and save/restore
        // keeps the translation away from the children.
        if (initialized) {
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
        // Must run before the loop, since tabPositions[0] copies offsetX.
        updateIndicatorBounds(ll, screenWidth);
        tabWidths = new float[ll.getChildCount()];
        tabPositions = new float[ll.getChildCount()];
        for (int i = 0; i < ll.getChildCount(); i++) {
            // Each strip child must be a LinearLayout, or the cast throws ClassCastException.
            LinearLayout v = (LinearLayout) ll.getChildAt(i);
            //如果不加上这句，clipChildren会不起作用，LinearLayout可以绘制它的孩子，但是超出自身的区域，不会绘制
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            v.setClipChildren(false);
            v.setClipToPadding(false);
            if (i == 0) {
                // The first tab gets 21dp on the left and the others 12dp; top and bottom are 30
                // raw pixels, not dp.
                v.setPadding(AppUtil.DensityUtil.dip2px(getContext(), 21.0F), 30, AppUtil.DensityUtil.dip2px(getContext(), 12.0F), 30);
            } else {
                v.setPadding(AppUtil.DensityUtil.dip2px(getContext(), 12.0F), 30, AppUtil.DensityUtil.dip2px(getContext(), 12.0F), 30);
            }
            // getWidth returns the size from the last layout, so a strip not yet laid out gives
            // zeros.
            tabWidths[i] = v.getWidth();
            tabPositions[0] = offsetX;
            //获得每个按钮的位置，指的是X轴坐标
            if (i > 0) {
                // Widths 100, 140, 120 with offsetX 38 give positions 38, 158 and 288.
                tabPositions[i] = tabPositions[i - 1] + (tabWidths[i - 1] + tabWidths[i]) / 2;
            }
        }
    }

    /**
     * indicator的位置
     */
    private void updateIndicatorBounds(LinearLayout ll, int screenWidth) {
        if (slideIcon == null) {
            return;
        }
        // With an empty strip the offsets keep their values, yet initialized is still set below.
        if (ll.getChildAt(0) != null) {
            tabWidth = ll.getChildAt(0).getWidth();
            // Tab width 100 and a 24px icon give 50 - 12 = 38; the icon half width uses integer
            // division.
            offsetX = tabWidth / 2 - slideIcon.getWidth() / 2;
            // Places the icon's bottom edge on the top of the bottom padding.
            offsetY = getBottom() - getTop() - getPaddingBottom() - slideIcon.getHeight();
        }
        // Not reached without an icon, so dispatchDraw stays silent in that case.
        initialized = true;
    }

}
