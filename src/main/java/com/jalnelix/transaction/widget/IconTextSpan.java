package com.jalnelix.transaction.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * A word drawn in a rounded frame inside a line of text (a tag before an item's name).
 */
public class IconTextSpan extends ReplacementSpan {

    private final String text;
    private final int backgroundColor;
    private final int textColor;

    public IconTextSpan(String text, int backgroundColor, int textColor) {
        this.text = text == null ? "" : text;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence chars, int start, int end, Paint.FontMetricsInt fm) {
        return (int) (paint.measureText(text) + paint.getTextSize() * 0.8f);
    }

    @Override
    public void draw(Canvas canvas, CharSequence chars, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        float width = getSize(paint, chars, start, end, null);
        paint.setColor(backgroundColor);
        float radius = paint.getTextSize() / 4;
        canvas.drawRoundRect(new RectF(x, top, x + width - paint.getTextSize() * 0.2f, bottom), radius, radius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, x + paint.getTextSize() * 0.3f, y, paint);
        paint.setColor(oldColor);
    }
}
