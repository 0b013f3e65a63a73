package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * An outline of the text in one colour; a width of 0 draws nothing.
 */
public class StrokeLayer extends BubbleLayer {

    private int color;
    private float strokeWidth;

    public StrokeLayer(TextView textView) {
        super(textView);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void draw(android.graphics.Canvas canvas) {
        if (strokeWidth > 0) {
            super.draw(canvas);
        }
    }

    @Override
    protected void applyPaint(TextPaint paint) {
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }
}
