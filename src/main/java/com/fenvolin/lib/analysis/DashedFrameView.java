/*
 * Custom view that draws a labelled frame from fields read in onDraw. It draws a filled box the
 * size of dashRect anchored at frameRect's lower-left corner, then the label with its baseline on
 * frameRect's bottom edge. Last comes a rounded outline around frameRect.
 */
package com.fenvolin.lib.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.internal.util.Predicate;

class DashedFrameView extends View {

    private Paint dashPaint;
    private Paint textPaint;
    private Paint borderPaint;

    private Rect dashRect;
    private Rect frameRect;

    private String label;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public DashedFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order matters: the text is drawn over the box, and the outline last over both.
        // Example: frameRect (10,10,110,60) with a 40x20 dashRect gives a box from (10,40) to
        // (50,60).
        canvas.drawRect(frameRect.left, frameRect.bottom - dashRect.height(), frameRect.left + dashRect.width(),
                frameRect.bottom, dashPaint);
        canvas.drawText(label, frameRect.left, frameRect.bottom, textPaint);
        // Corner radius is 2 in both directions, in canvas units.
        canvas.drawRoundRect(new RectF(frameRect.left, frameRect.top, frameRect.right, frameRect.bottom), 2, 2, borderPaint);
    }
}
