/*
 * An ImageSpan that draws its drawable with its top at the font's ascent above the baseline,
 * instead of using ImageSpan's default bottom alignment.
 */
package com.jalnelix.android.wdb.search.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 绘制时将图片顶部与字体ascent对齐的ImageSpan
 */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // 图片顶部移到基线上方ascent处
        int transY = (y + fm.ascent) ;

        // save and restore undo the translate so later drawing keeps its origin. For example,
        // baseline y = 40 with ascent -30 puts the image top at 10.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

}
