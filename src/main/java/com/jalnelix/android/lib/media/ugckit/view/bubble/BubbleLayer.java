package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Layout;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * One pass drawn under a BubbleTextView's text: the view's own text layout drawn again with the
 * paint this layer sets up. The view's paint is restored afterwards.
 */
public abstract class BubbleLayer {

    protected final TextView textView;

    protected BubbleLayer(TextView textView) {
        this.textView = textView;
    }

    /**
     * Sets the view's paint for this pass.
     */
    protected abstract void applyPaint(TextPaint paint);

    public void draw(Canvas canvas) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return;
        }
        TextPaint paint = textView.getPaint();
        Paint.Style style = paint.getStyle();
        float strokeWidth = paint.getStrokeWidth();
        Paint.Join join = paint.getStrokeJoin();
        int color = paint.getColor();
        Shader shader = paint.getShader();
        applyPaint(paint);
        canvas.save();
        canvas.translate(textView.getCompoundPaddingLeft(), textView.getExtendedPaddingTop());
        layout.draw(canvas);
        canvas.restore();
        paint.clearShadowLayer();
        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(join);
        paint.setColor(color);
        paint.setShader(shader);
    }
}
