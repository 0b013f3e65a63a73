/*
 * Draws an anti-aliased filled oval that fills the view's bounds in one color, changed through
 * setColor; a non-square size gives an ellipse rather than a circle.
 */
package com.jalnelix.android.lib.video.tx.edit.bubble.ui.popwin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TCCircleView extends View {
    private int color = 0xffff0000;
    private Paint paint;
    private RectF rect;

    public TCCircleView(Context context) {
        super(context);
        initPaint();
    }

    public TCCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TCCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Shared by all constructors so the paint and rect exist before onSizeChanged or onDraw run.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        rect = new RectF();
    }

    /**
     * Updates the paint as well, since onDraw reads only the paint, then redraws.
     */
    public void setColor(int color){
        this.color = color;
        paint.setColor(this.color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect.left = 0;
        rect.top = 0;
        rect.right = w;
        rect.bottom = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(rect,paint);
    }
}
