package com.jalnelix.android.lib.media.ugckit.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A sticker container that draws the centre lines of the view while a sticker being moved has its
 * centre on one of them.
 */
public class RuleLineElementContainerView extends DecorationElementContainerView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float snapDistance;
    private boolean showVertical;
    private boolean showHorizontal;

    public RuleLineElementContainerView(Context context) {
        this(context, null);
    }

    public RuleLineElementContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFFFFD600);
        linePaint.setStrokeWidth(density);
        snapDistance = 3 * density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        StickerElement element = selectedElement;
        int action = event.getActionMasked();
        boolean touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        boolean vertical = touching && element != null && Math.abs(element.posX - getWidth() / 2f) <= snapDistance;
        boolean horizontal = touching && element != null && Math.abs(element.posY - getHeight() / 2f) <= snapDistance;
        if (vertical != showVertical || horizontal != showHorizontal) {
            showVertical = vertical;
            showHorizontal = horizontal;
            invalidate();
        }
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showVertical) {
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), linePaint);
        }
        if (showHorizontal) {
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, linePaint);
        }
    }
}
