/*
 * Base class for effects that a bubble text view draws onto a Canvas. Subclasses implement draw
 * and use the helpers to reduce the view's gravity to one vertical alignment and to bound a
 * line-by-line walk.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.TextView;

/**
 * @description: 气泡字特效基类
 */
public abstract class BubbleEffect {

    /**
     * 获取气泡字View的垂直对齐方式
     *
     * @param textView 气泡字View
     * @return 垂直对齐方式
     */
    protected int getVerticalAlignment(TextView textView) {
        int align;
        // All bits of each mask are compared, so CENTER (0x11) gives 0x10 against both masks and
        // ends up as CENTER_VERTICAL.
        if ((textView.getGravity() & Gravity.TOP) == Gravity.TOP) {
            align = Gravity.TOP;
        } else if ((textView.getGravity() & Gravity.BOTTOM) == Gravity.BOTTOM) {
            align = Gravity.BOTTOM;
        } else {
            align = Gravity.CENTER_VERTICAL;
        }
        return align;
    }

    /**
     * 判断多行文字的索引是否在合法范围内
     *
     * @param index     索引下标
     * @param lineCount 文字行数
     * @param align     垂直对齐方式
     * @return true:索引合法
     */
    protected boolean isInBounds(int index, int lineCount, int align) {
        if (align == Gravity.BOTTOM) {
            return index >= 0;
        } else {
            return index < lineCount;
        }
    }

    public abstract void draw(Canvas canvas);
}
