/*
 * Image span with an abstract click callback. ImageSpan never calls onClick itself, so touch
 * handling must dispatch to it.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

/**
 * 设置图片内容，使这块内容可点击。
 */
public abstract class ClickableImageSpan extends ImageSpan {


    public ClickableImageSpan(Drawable b) {
        super(b);
    }

    public abstract void onClick(View widget);
}
