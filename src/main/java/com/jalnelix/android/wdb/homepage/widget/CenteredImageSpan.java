/*
 * Draws the image so that its vertical center sits midway between the font's ascent and descent
 * around the baseline y. Only draw is overridden; the span's size still comes from ImageSpan.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    public CenteredImageSpan(Bitmap b){
        super(b);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The ascent is negative. Example: baseline 100, ascent -40 and descent 10 give
        // (100+10+100-40)/2 = 85, the middle of the text. A drawable whose bounds bottom is 30
        // then starts at 70 and covers 70 to 100.
        int transY = y;
        transY += fm.descent;
        transY += y;
        transY += fm.ascent;
        transY /= 2;
        transY -= b.getBounds().bottom / 2;

        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();

    }
}
