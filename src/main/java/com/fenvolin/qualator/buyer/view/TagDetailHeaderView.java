/*
 * A CardView that, on its first size change, resizes its parent to the screen width and to a
 * height of the screen width times widthRatio plus half its own height.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import androidx.cardview.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;

public class TagDetailHeaderView extends CardView {

    /**
     * Read from attribute 0 with 0.5 as the default; the one-argument constructor keeps 0.5.
     */
    private float widthRatio = 0.5f;
    public boolean sizeApplied = false;

    public TagDetailHeaderView(Context context) {
        super(context);
    }

    public TagDetailHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public TagDetailHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TagDetailHeaderView);
        widthRatio = a.getFloat(0, 0.5f);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //只设置一次父布局尺寸
        if (!sizeApplied) {
            View parent = (View) getParent();
            // Replaces the parent's params with LinearLayout params, so the parent is expected to
            // sit in a LinearLayout. For example, screen width 1080, ratio 0.5 and own height 300
            // give 540 + 150 = 690.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    AppUtil.getScreenWidth(getContext()),
                    (int) (AppUtil.getScreenWidth(getContext()) * widthRatio + 0.5));
            lp.height += h / 2;
            parent.setLayoutParams(lp);
            // Set after the first resize; because the field is public, callers can clear it to
            // apply the resize again.
            sizeApplied = true;
        }
    }
}
