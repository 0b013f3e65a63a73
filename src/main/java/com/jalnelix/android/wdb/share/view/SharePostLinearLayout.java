/*
 * A LinearLayout that measures normally and then scales only its measured height by scaleHeight,
 * rounded to the nearest pixel. The default of 1 leaves the height unchanged.
 */
package com.jalnelix.android.wdb.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SharePostLinearLayout extends LinearLayout {
    float scaleHeight = 1;

    public SharePostLinearLayout(Context context) {
        super(context);
    }

    public SharePostLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharePostLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SharePostLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public float getScaleHeight() {
        return scaleHeight;
    }

    /**
     * Doesn't request a new layout, so the new factor is used only on the next measure pass.
     */
    public void setScaleHeight(float scaleHeight) {
        this.scaleHeight = scaleHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
        // example, 401 × 0.75 = 300.75, plus 0.5 gives 301.25, which truncates to 301.
        setMeasuredDimension(measuredWidth, (int) (measuredHeight * scaleHeight + 0.5));
    }
}
