/*
 * Draws a diagonal corner ribbon with centered text. onMeasure builds a square from the ribbon
 * width, offset, text margin and text size. onDraw then moves the origin to the square's center
 * and rotates it by 45 degrees, in a direction set by corner side and orientation. It fills a
 * triangle or a four-sided band and draws the text over it through the nested LabelText helper.
 * Dimension setters take dp, convert it to pixels, and return the view for chaining.
 */
package com.fenvolin.qualator.buyer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.R;

public class CornerLabelView extends View {

    private static final float SQRT2 = (float) Math.sqrt(2);

    private final LabelText label = new LabelText();

    private Paint paint;

    private float labelWidth = 0;

    private float labelOffset = 0;

    private float textMargin = 0;

    /**
     * Sum of ribbon width, offset, text margin and text size in pixels; set in onMeasure and used
     * as the half-length of the ribbon's base line.
     */
    private int labelSize;

    private boolean cornerLeft = true;

    private boolean upright = true;

    private boolean pointed = true;

    public CornerLabelView(final Context context) {
        this(context, null);
    }

    public CornerLabelView(final Context context, final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CornerLabelView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(21)
    public CornerLabelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    public void initAttributes(final Context context, final AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerLabelView);
        labelWidth = a.getDimension(0, dpToPx(15));
        labelOffset = a.getDimension(1, dpToPx(0));
        textMargin = a.getDimension(2, dpToPx(3));

        label.text = a.getString(3);
        label.textSize = a.getDimension(5, dpToPx(10));
        label.textColor = a.getColor(4, Color.WHITE);
        label.applyStyle();
        label.measureBaseline();

        final int color = a.getColor(6, 0x66000000);
        final int gravity = a.getInteger(7, 0);
        a.recycle();

        // Gravity is a bit set: bit 0 puts the ribbon on the right corner, bit 1 inverts it, and
        // bit 2 makes it pointed; the default 0 gives a left, upright, unpointed ribbon.
        cornerLeft = (gravity & 1) == 0;
        upright = (gravity & 2) == 0;
        pointed = (gravity & 4) > 0;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For example, width 30, offset 0, margin 6 and text 20 px give labelSize 56 and a square
        // side of (int)(56 × 1.414) = 79; the parent's measure specs are ignored.
        labelSize = (int) (labelWidth + labelOffset + textMargin + label.textSize);
        heightMeasureSpec = widthMeasureSpec = (int) (labelSize * SQRT2);

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // labelSize / √2 is half the measured side, so the origin lands at the square's center.
        final float midSize = labelSize / SQRT2;
        canvas.save();
        canvas.translate(midSize, midSize);
        // Upright-left and inverted-right rotate by -45 degrees; the other two cases rotate by 45.
        canvas.rotate((upright ? 1 : -1) * (cornerLeft ? -45 : 45));

        canvas.drawPath(createPath(), paint);
        label.draw(canvas, textMargin, upright);

        canvas.restore();
    }

    private int dpToPx(final float dp) {
        final float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 15 dp at density 2.75 gives 41.25 + 0.5 = 41.75, truncated
        // to 41.
        return (int) (0.5f + dp * density);
    }

    private Path createPath() {
        Path path = new Path();
        // The base line runs from -labelSize to labelSize through the rotated origin; ud sends the
        // rest of the shape up (negative y) when upright and down when inverted.
        path.moveTo(-labelSize, 0);
        path.lineTo(labelSize, 0);

        final int ud = upright ? -1 : 1;
        if (pointed) {
            path.lineTo(0, ud * labelSize);
        } else {
            // The band's depth covers offset, margin and text size; for example, labelSize 56 and
            // bottomY -26 put the far edge's ends at x 30 and x -82.
            final int bottomY = ud * (int) (labelOffset + textMargin + label.textSize);
            path.lineTo(bottomY + labelSize, bottomY);
            path.lineTo(bottomY - labelSize, bottomY);
        }
        path.close();

        return path;
    }

    public CornerLabelView setLabelWidth(final float width) {
        labelWidth = dpToPx(width);
        // Setters that change these sizes request a layout, because onMeasure derives the square
        // from them.
        requestLayout();
        return this;
    }

    public CornerLabelView setLabelOffset(final float offset) {
        labelOffset = dpToPx(offset);
        requestLayout();
        return this;
    }

    public CornerLabelView setTextMargin(final float margin) {
        textMargin = dpToPx(margin);
        requestLayout();
        return this;
    }

    public CornerLabelView setText(final String text) {
        label.text = text;
        label.applyStyle();
        requestLayout();
        return this;
    }

    public CornerLabelView setTextSize(final float sizeInDp) {
        label.textSize = dpToPx(sizeInDp);
        label.applyStyle();
        requestLayout();
        return this;
    }

    public CornerLabelView setTextColor(@ColorInt final int color) {
        this.label.textColor = color;
        this.label.applyStyle();
        // Color changes only redraw, since the measured size does not depend on them.
        invalidate();
        return this;
    }

    public CornerLabelView setTextColorRes(@ColorRes final int colorResId) {
        this.label.textColor = ContextCompat.getColor(getContext(), colorResId);
        this.label.applyStyle();
        invalidate();
        return this;
    }

    public CornerLabelView setFillColor(@ColorInt final int color) {
        this.paint.setColor(color);
        invalidate();
        return this;
    }

    public CornerLabelView setFillColorRes(@ColorRes final int colorResId) {
        return setFillColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public CornerLabelView setCornerLeft() {
        this.cornerLeft = true;
        // Corner and orientation only change the rotation and path direction, so a redraw is
        // enough.
        invalidate();
        return this;
    }

    public CornerLabelView setCornerRight() {
        this.cornerLeft = false;
        invalidate();
        return this;
    }

    public CornerLabelView setUpright() {
        this.upright = true;
        invalidate();
        return this;
    }

    public CornerLabelView setInverted() {
        this.upright = false;
        invalidate();
        return this;
    }

    public CornerLabelView setPointed(final boolean pointed) {
        this.pointed = pointed;
        invalidate();
        return this;
    }

    /**
     * Holds the label's text, size and color for a centered TextPaint; applyStyle must run after
     * any change so the paint and the baseline offset match.
     */
    static class LabelText {

        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        String text = "";

        int textColor = Color.WHITE;

        float textSize = 0;

        private float baselineOffset = 0;

        void applyStyle() {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            measureBaseline();
        }

        void draw(final Canvas canvas, final float margin, final boolean upright) {
            // Text is centered on x = 0, and its middle sits margin + textSize/2 from the base
            // line, above it when upright; baselineOffset moves the baseline down by half the
            // glyph height so the glyphs themselves are centered.
            canvas.drawText(text, 0, (upright ? -1 : 1) * (margin + textSize / 2) + baselineOffset, textPaint);
        }

        void measureBaseline() {
            // A null text from the attributes or from setText becomes empty, so getTextBounds and
            // drawText always get a string.
            if (text == null) {
                text = "";
            }
            final Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            baselineOffset = bounds.height() / 2;
        }
    }
}
