/*
 * Shrinks the text of every TextView inside this layout until the layout's natural width fits the
 * width its parent offers. Each measure first restores the sizes saved earlier, then measures
 * without limits. While the result is too wide, it scales all text to 90% and measures again, up
 * to 10 rounds. A TextView's original pixel size is kept as a Float tag on that TextView, so this
 * class uses those tags. The last step measures with the real specs.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可自适应尺寸的LinearLayout
 */
public class AutoSizeLinearLayout extends LinearLayout {

    public AutoSizeLinearLayout(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A size of 0 skips restoring and shrinking, and the layout is measured as given.
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (mWidth > 0) {
            restoreTextSize(this);
            // A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural width.
            super.onMeasure(0, 0);

            // After the 10-round cap, text is at most 0.9^10 ≈ 0.35 of its original size.
            int limitLoop = 0;
            // 在100%宽度的基础上，逐次减少TextSize
            while (mWidth < getMeasuredWidth() && limitLoop < 10) {
                shrinkTextSize(this);
                // This re-enters onMeasure with a width size of 0, so the nested call neither
                // restores nor loops again.
                measure(0, 0);
                limitLoop++;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 还原TextSize为原始大小
     */
    private void restoreTextSize(View target) {
        if (target instanceof TextView) {
            TextView mChildText = (TextView)target;
            // Only a Float tag is treated as a saved size; any other tag leaves the TextView
            // unchanged.
            if (mChildText.getTag() instanceof Float) mChildText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(Float)mChildText.getTag());
        } else if (target instanceof ViewGroup) {
            ViewGroup mChildView = (ViewGroup)target;
            int mChildCount = mChildView.getChildCount();
            for(int i=0;i<mChildCount;i++) restoreTextSize(mChildView.getChildAt(i));
        }
    }

    /**
     * 将TextSize缩小为原来的90%
     */
    private void shrinkTextSize(View target){
        if (target instanceof TextView) {
            TextView mChildText = (TextView)target;
            float mTextSize = mChildText.getTextSize();
            // The size is saved only while the tag is empty, so later rounds keep the first,
            // unshrunk value; getTextSize is in pixels, hence COMPLEX_UNIT_PX.
            if (mChildText.getTag() == null) mChildText.setTag(mTextSize);// 保存原始的TextSize
            mChildText.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize * 0.9f);
        } else if (target instanceof ViewGroup) {
            ViewGroup mChildView = (ViewGroup)target;
            int mChildCount = mChildView.getChildCount();
            for(int i=0;i<mChildCount;i++) shrinkTextSize(mChildView.getChildAt(i));
        }
    }
}
