package com.jalnelix.android.wdb.talk.ui.view.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

/**
 * A rounded bubble with an arrow on its top or bottom edge, drawn behind its content. The arrow
 * points at arrowX; the radii beside the arrow's base and the shadow can be set.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private int bubbleColor = Color.WHITE;
    private int shadowRadius;
    private int shadowX;
    private int shadowY;
    private int arrowDownLeftRadius;
    private int arrowDownRightRadius;
    private boolean arrowUp;
    private float arrowX = -1;

    public BubbleLayout(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        updatePadding();
    }

    public void setBubbleColor(int color) {
        bubbleColor = color;
        invalidate();
    }

    public void setShadowRadius(int radius) {
        shadowRadius = radius;
        updatePadding();
    }

    public void setShadowX(int x) {
        shadowX = x;
        invalidate();
    }

    public void setShadowY(int y) {
        shadowY = y;
        invalidate();
    }

    public void setArrowDownLeftRadius(int radius) {
        arrowDownLeftRadius = radius;
        invalidate();
    }

    public void setArrowDownRightRadius(int radius) {
        arrowDownRightRadius = radius;
        invalidate();
    }

    /** Puts the arrow on the top edge (bubble below the view) or the bottom edge, at x in this view. */
    void setArrow(boolean up, float x) {
        arrowUp = up;
        arrowX = x;
        updatePadding();
    }

    private int arrowHeight() {
        return (int) (6 * density);
    }

    private void updatePadding() {
        int p = shadowRadius;
        setPadding(p, p + (arrowUp ? arrowHeight() : 0), p, p + (arrowUp ? 0 : arrowHeight()));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = 4 * density;
        float h = arrowHeight();
        RectF box = new RectF(shadowRadius, shadowRadius + (arrowUp ? h : 0),
                getWidth() - shadowRadius, getHeight() - shadowRadius - (arrowUp ? 0 : h));
        float x = arrowX < 0 ? box.centerX() : Math.max(box.left + r + h, Math.min(box.right - r - h, arrowX));
        path.reset();
        path.addRoundRect(box, r, r, Path.Direction.CW);
        float edge = arrowUp ? box.top : box.bottom;
        float tip = arrowUp ? box.top - h : box.bottom + h;
        path.moveTo(x - h - arrowDownLeftRadius, edge);
        path.quadTo(x - h, edge, x - h + arrowDownLeftRadius / 2f, edge + (tip - edge) * arrowDownLeftRadius / (2f * h + 1));
        path.lineTo(x, tip);
        path.lineTo(x + h - arrowDownRightRadius / 2f, edge + (tip - edge) * arrowDownRightRadius / (2f * h + 1));
        path.quadTo(x + h, edge, x + h + arrowDownRightRadius, edge);
        path.close();
        paint.setColor(bubbleColor);
        if (shadowRadius > 0) {
            paint.setShadowLayer(shadowRadius, shadowX, shadowY, Color.parseColor("#33000000"));
        } else {
            paint.clearShadowLayer();
        }
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
