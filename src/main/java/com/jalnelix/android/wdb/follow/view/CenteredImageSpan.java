/*
 * Draws an ImageSpan's drawable centred on the vertical middle of the text rather than sitting on
 * the baseline.
 */
package com.jalnelix.android.wdb.follow.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 垂直居中的 ImageSpan
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable d, int verticalAlignment){
        super(d, verticalAlignment);
    }
    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The text centre is the baseline plus half of ascent plus descent, minus half the
        // drawable height; with y 100, ascent -40, descent 10 and bounds bottom 30, transY is 85 -
        // 15 = 70.
        int transY = (y + y + fm.descent + fm.ascent)/2 - b.getBounds().bottom/2;//计算y方向的位移
        canvas.save();
        canvas.translate(x, transY);//绘制图片位移一段距离
        b.draw(canvas);
        canvas.restore();
    }
}
