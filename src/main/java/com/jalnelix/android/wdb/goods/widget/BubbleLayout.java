package com.jalnelix.android.wdb.goods.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame drawn as a speech bubble: a rounded border with a small triangle (the look) on its top
 * edge at lookPosition pixels from the left, with an optional shadow. The children sit inside
 * the border, below the look.
 */
public class BubbleLayout extends FrameLayout {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float density;
    private int lookPosition;
    private int shadowRadius;
    private int shadowX;
    private int shadowY;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.GRAY);
        int pad = (int) (lookHeight() + density * 2);
        setPadding(getPaddingLeft(), Math.max(getPaddingTop(), pad), getPaddingRight(), getPaddingBottom());
    }

    public void setLookPosition(int lookPosition) {
        this.lookPosition = lookPosition;
        invalidate();
    }

    public void setBubbleBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        applyShadow();
    }

    public void setShadowX(int shadowX) {
        this.shadowX = shadowX;
        applyShadow();
    }

    public void setShadowY(int shadowY) {
        this.shadowY = shadowY;
        applyShadow();
    }

    private void applyShadow() {
        if (shadowRadius > 0) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            borderPaint.setShadowLayer(shadowRadius, shadowX, shadowY, Color.parseColor("#33000000"));
        } else {
            borderPaint.clearShadowLayer();
        }
        invalidate();
    }

    private float lookHeight() {
        return 6 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = borderPaint.getStrokeWidth() / 2 + shadowRadius;
        float look = lookHeight();
        float radius = 4 * density;
        rect.set(half, look + half, getWidth() - half, getHeight() - half);
        float x = Math.max(rect.left + radius + look, Math.min(lookPosition, rect.right - radius - look));
        path.reset();
        path.moveTo(rect.left + radius, rect.top);
        path.lineTo(x - look, rect.top);
        path.lineTo(x, rect.top - look);
        path.lineTo(x + look, rect.top);
        path.lineTo(rect.right - radius, rect.top);
        path.quadTo(rect.right, rect.top, rect.right, rect.top + radius);
        path.lineTo(rect.right, rect.bottom - radius);
        path.quadTo(rect.right, rect.bottom, rect.right - radius, rect.bottom);
        path.lineTo(rect.left + radius, rect.bottom);
        path.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - radius);
        path.lineTo(rect.left, rect.top + radius);
        path.quadTo(rect.left, rect.top, rect.left + radius, rect.top);
        path.close();
        canvas.drawPath(path, borderPaint);
    }
}
