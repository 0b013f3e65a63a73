package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * The text's shadow: the glyphs, widened by the stroke width, drawn with a blurred offset shadow
 * whose colour takes the given alpha (0..255).
 */
public class ShadowLayer extends BubbleLayer {

    private float radius;
    private float dx;
    private float dy;
    private int color;
    private int alpha = 255;
    private float strokeWidth;

    public ShadowLayer(TextView textView) {
        super(textView);
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
        this.color = color;
    }

    public void setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    protected void applyPaint(TextPaint paint) {
        int shadowColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(shadowColor);
        // The blur radius must be positive for the shadow to draw.
        paint.setShadowLayer(Math.max(radius, 0.01f), dx, dy, shadowColor);
    }
}
