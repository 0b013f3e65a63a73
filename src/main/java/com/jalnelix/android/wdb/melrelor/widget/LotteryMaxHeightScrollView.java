/*
 * Scroll view whose height never exceeds 300 dp: the parent's height spec is replaced with an
 * AT_MOST spec of that size.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class LotteryMaxHeightScrollView extends ScrollView {

    private static final int MAX_HEIGHT_DP = 300; 

    public LotteryMaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: density 2 gives 600.5, truncated to 600 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) ((float) MAX_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f), MeasureSpec.AT_MOST));
    }

}
