package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that grows with its content up to a maximum height, then scrolls.
 */
public class CustomHeightScrollView extends ScrollView {
    private int maxHeight;

    public CustomHeightScrollView(Context context) {
        super(context);
    }

    public CustomHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Maximum height in pixels; 0 or less leaves the height unbounded.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
