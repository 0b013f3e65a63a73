/*
 * Draws one anti-aliased filled oval that spans the whole view in a single color, which setColor
 * changes at runtime.
 */
package com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.popwin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TCCircleView extends View {

    private RectF bounds;
    private Paint paint;
    private int color = 0xffff0000;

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

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        bounds = new RectF();
    }

    public void setColor(int color) {
        this.color = color;
        // The paint is updated along with the field, since onDraw reads only the paint.
        paint.setColor(this.color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds follow every size change so the oval matches the current size; a 40 by 40 view,
        // for example, draws a circle of diameter 40. Before the first size change the bounds are
        // empty.
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = w;
        bounds.bottom = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(bounds, paint);
    }
}
