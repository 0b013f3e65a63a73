/*
 * Lets a GridView measure itself tall enough to show every item instead of a scrollable window.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 重写测量函数：高度按 MeasureSpec.AT_MOST 模式并给出最大尺寸测量，
 * 使 GridView 按全部内容的高度展开。
 * AT_MOST：表示子View具体多大是不确定的，只知道最大可以是多大（父控件给的）。
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits of the int, so the size is shifted right
        // by two to leave the largest value that still fits in the remaining bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
