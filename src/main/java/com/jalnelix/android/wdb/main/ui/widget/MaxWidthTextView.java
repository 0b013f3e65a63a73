/*
 * A text view that ignores the width limit from its parent and measures with AT_MOST and a very
 * large size, so text can take its natural width, even beyond the parent. The height spec is
 * passed through unchanged.
 */
package com.jalnelix.android.wdb.main.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class MaxWidthTextView extends AppCompatTextView {

    public MaxWidthTextView(Context context) {
        super(context);
    }

    public MaxWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxWidthTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽度不受父布局限制，按最大可用尺寸测量
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST), heightMeasureSpec);
    }
}
