package com.jalnelix.android.lib.media.ugckit.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * The frame around a selected sticker: a border, a delete button at the top left and a
 * scale-and-rotate button at the bottom right. The buttons are plain drawn circles.
 */
public class DecorationView extends RelativeLayout {

    /** Side of a button in pixels; the content sits this far inside the frame's outer edge. */
    static int buttonSize = 88;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private StickerElement element;
    private boolean drawDecoration = true;

    /** Sizes the buttons for the screen's density (44dp). */
    public static void init(Resources res) {
        if (res != null) {
            buttonSize = Math.round(44 * res.getDisplayMetrics().density / 2) * 2;
        }
    }

    public DecorationView(Context context) {
        super(context);
        setWillNotDraw(false);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        deletePaint.setColor(0xFFE53935);
        scalePaint.setColor(0xFF1E88E5);
        markPaint.setColor(0xFFFFFFFF);
        markPaint.setStrokeWidth(4);
        markPaint.setStyle(Paint.Style.STROKE);
    }

    public void setElement(StickerElement element) {
        this.element = element;
    }

    public StickerElement getElement() {
        return element;
    }

    /** Whether the border and buttons are drawn; the frame stays in place either way. */
    public void setDrawDecoration(boolean drawDecoration) {
        this.drawDecoration = drawDecoration;
        invalidate();
    }

    public boolean isDrawDecoration() {
        return drawDecoration;
    }

    /** The delete button in this view's own coordinates. */
    public RectF getDeleteRect() {
        return new RectF(0, 0, buttonSize, buttonSize);
    }

    /** The scale-and-rotate button in this view's own coordinates. */
    public RectF getScaleRect() {
        return new RectF(getWidth() - buttonSize, getHeight() - buttonSize, getWidth(), getHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!drawDecoration) {
            return;
        }
        float half = buttonSize / 2f;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        RectF delete = getDeleteRect();
        canvas.drawCircle(delete.centerX(), delete.centerY(), half, deletePaint);
        float d = half / 2f;
        canvas.drawLine(delete.centerX() - d, delete.centerY() - d, delete.centerX() + d, delete.centerY() + d, markPaint);
        canvas.drawLine(delete.centerX() - d, delete.centerY() + d, delete.centerX() + d, delete.centerY() - d, markPaint);
        RectF scale = getScaleRect();
        canvas.drawCircle(scale.centerX(), scale.centerY(), half, scalePaint);
        canvas.drawCircle(scale.centerX(), scale.centerY(), d, markPaint);
    }
}
