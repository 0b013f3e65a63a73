/*
 * Turns its children into images moved by a physics simulation. Each bean becomes an ImageView
 * child. A size change rebuilds the walled world, and a changed layout binds child i to bean i.
 * Each onDraw steps the world once, moves every child to its body and invalidates, so drawing
 * repeats every frame.
 */
package com.jalnelix.android.lib.wdaccount.collision;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

public class CollisionView extends FrameLayout {

    private CollisionDriver driver;
    private List<CollisionBean>  beanList;

    public CollisionView(Context context) {
        this(context, null);
    }

    public CollisionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollisionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default; without this call the simulation would never be
        // stepped.
        setWillNotDraw(false);
        driver = new CollisionDriver();
        // The screen density becomes the engine density, which the walls and circle bodies use.
        driver.setDensity(getResources().getDisplayMetrics().density);
    }

    public List<CollisionBean> getCollisionBeanList() {
        return beanList;
    }

    public void setCollisionBeanList(List<CollisionBean> beanList) {
        this.beanList = beanList;
        // -2 is WRAP_CONTENT; every image shares these params and starts at the top centre.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        for (int i = 0; i < beanList.size(); i++) {
            ImageView img = new ImageView(getContext());
            img.setImageResource(beanList.get(i).imageResId);
            addView(img, params);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // In a layout pass this runs before onLayout, so the world exists before bodies are bound.
        // Each call makes a new world, and onLayout then rebinds every child into it.
        driver.setBounds(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!changed) {
            return;
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            // Pairs child i with bean i, matching the order in which setCollisionBeanList added
            // them.
            driver.bindView(child, beanList.get(i));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        driver.step();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            driver.syncView(child);
        }
        invalidate();
    }

    /**
     * 对children施加冲量
     *
     * @param imx x轴冲量大小
     * @param imy y轴冲量大小
     */
    public void applyImpulseToChildren(float imx, float imy) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            driver.applyImpulse(imx, imy, child);
        }
    }
}
