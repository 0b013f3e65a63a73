/*
 * Shows an optional image and an optional tip message, taking their initial values from the
 * ld_pageTips and ld_pageTipsImage attributes and applying them through the same public setters.
 * The inflated layout must contain views with android.R.id.icon and android.R.id.title, which the
 * setters write to; each setter hides its view when given nothing.
 */
package com.fenvolin.lib.design.utils.page;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.design.R;

public class PageTipsView extends RelativeLayout {
    private ImageView iconView;
    private TextView titleView;

    public PageTipsView(Context context) {
        this(context, null);
    }

    public PageTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public PageTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PageTipsView, defStyleAttr, 0);

        CharSequence title = arr.getText(R.styleable.PageTipsView_ld_pageTips);
        Drawable image = arr.getDrawable(R.styleable.PageTipsView_ld_pageTipsImage);

        // Both values are read before recycling, so the TypedArray is released before inflation
        // and never touched again.
        arr.recycle();

        inflate(getContext(), R.layout.design_page_tips, this);

        iconView = findViewById(android.R.id.icon);
        titleView = findViewById(android.R.id.title);
        setTips(title);
        setImage(image);

    }

    public void setImage(int resId) {
        setImage(getContext().getResources().getDrawable(resId));
    }

    public void setImage(Drawable drawable) {
        this.iconView.setImageDrawable(drawable);
        // A null drawable sets the icon to GONE, so it takes no space.
        this.iconView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    public void setTips(int msgResId) {
        setTips(getContext().getText(msgResId));
    }

    public void setTips(CharSequence msg) {
        // Null or empty text hides the title without clearing it, so earlier text stays set but
        // invisible.
        if (TextUtils.isEmpty(msg)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(msg);
        }
    }


}
