/*
 * Draws a small badge whose background fills the whole view, with optional text centred on top.
 * The background is either a drawable, whose corners are rounded to half the height, or a filled
 * round rectangle. The constructor reads styled attributes to choose the background, the text
 * margins and the default padding, then builds the text paint and applies the initial text.
 * setText and setTextSize cache the text's pixel bounds in textBounds. onMeasure turns those
 * bounds into a size no smaller than minSize and never narrower than it is tall, and onDraw uses
 * them to centre the text.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;

import com.fenvolin.lib.design.R;
import com.fenvolin.lib.design.utils.DensityUtils;

/**
 * 红点控件
 */

public class BadgeView extends View {

    /**
     * Current text; null or empty gives a plain dot sized only by padding and minSize.
     */
    private String text;
    /**
     * Pixel bounds of text as measured with textPaint, relative to the baseline origin, so top is
     * negative; all zeros when there is no text. They must be measured again whenever the text or
     * the text size changes.
     */
    private final Rect textBounds = new Rect();
    private RectF badgeRect = new RectF();
    /**
     * Extra space around the text; onMeasure adds it only when there is text.
     */
    private float marginTop;
    private float marginLeft;
    private float marginRight;
    private float marginBottom;
    /**
     * Checked first in onDraw, so it wins over backgroundPaint when both are set.
     */
    private Drawable badgeDrawable;
    @Deprecated
    private Paint backgroundPaint;
    private final Paint textPaint;
    /**
     * Lower bound in pixels for both the measured width and the measured height.
     */
    private int minSize;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadgeView, defStyleAttr, 0);

        float textSize = a.getDimensionPixelSize(R.styleable.BadgeView_ld_badgeTextSize, DensityUtils.dip2px(getContext(), 12));
        int textColor = a.getColor(R.styleable.BadgeView_ld_badgeTextColor, Color.WHITE);
        minSize = a.getDimensionPixelSize(R.styleable.BadgeView_ld_badgeMinSize, DensityUtils.dip2px(getContext(), 8));
        int badgeRes = a.getResourceId(R.styleable.BadgeView_ld_badgeDrawable, 0);
        int bgColor = a.getColor(R.styleable.BadgeView_ld_badgeColor, Color.TRANSPARENT);
        String initText = a.getString(R.styleable.BadgeView_ld_badgeText);

        // A drawable resource wins over a colour. An explicit transparent colour counts as unset
        // and falls through to the bundled default drawable.
        if (badgeRes != 0) {
            badgeDrawable = getResources().getDrawable(badgeRes);
        } else if (bgColor != Color.TRANSPARENT) {
            backgroundPaint = new Paint();
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setDither(true);
            backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            backgroundPaint.setColor(bgColor);
        } else {
            badgeDrawable = getResources().getDrawable(R.drawable.design_bg_badge);
            backgroundPaint = null;
        }

        // -1 marks the shared margin as absent. In that case each side reads its own attribute
        // with a 2dp default; otherwise the single value applies to all four sides.
        float margin = a.getDimensionPixelSize(R.styleable.BadgeView_ld_badgeTextMargin, -1);
        if (margin == -1) {
            float defaultMargin = DensityUtils.dip2px(context, 2);
            marginLeft = a.getDimensionPixelSize(R.styleable.BadgeView_ld_badgeTextMarginLeft, (int) defaultMargin);
            marginTop = a.getDimensionPixelSize(R.styleable.BadgeView_ld_badgeTextMarginTop, (int) defaultMargin);
            marginRight = a.getDimensionPixelSize(R.styleable.BadgeView_ld_badgeTextMarginRight, (int) defaultMargin);
            marginBottom = a.getDimensionPixelSize(R.styleable.BadgeView_ld_badgeTextMarginBottom, (int) defaultMargin);
        } else {
            marginBottom = marginRight = marginTop = marginLeft = margin;
        }

        // Only when the shorthand padding is absent: each side keeps its own attribute if set,
        // with start and end counting for left and right, and otherwise gets 4dp. The current
        // values are read before setPadding replaces them.
        if(!a.hasValue(R.styleable.BadgeView_android_padding)) {
            int defaultPadding = DensityUtils.dip2px(context, 4);
            int padLeft = getPaddingLeft();
            int padTop = getPaddingTop();
            int padRight = getPaddingRight();
            int padBottom = getPaddingBottom();
            setPadding(
                    a.hasValue(R.styleable.BadgeView_android_paddingLeft) || a.hasValue(R.styleable.BadgeView_android_paddingStart) ? padLeft : defaultPadding,
                    a.hasValue(R.styleable.BadgeView_android_paddingTop) ? padTop : defaultPadding,
                    a.hasValue(R.styleable.BadgeView_android_paddingRight) || a.hasValue(R.styleable.BadgeView_android_paddingEnd) ? padRight : defaultPadding,
                    a.hasValue(R.styleable.BadgeView_android_paddingBottom) ? padBottom : defaultPadding
            );
        }
        a.recycle();

        // The paint must exist before setText, which measures the text with it.
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setAntiAlias(true);

        setText(initText);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float viewWidth = getMeasuredWidth();
        float viewHeight = getMeasuredHeight();

        // Each draw stretches the background over the full measured size. A GradientDrawable gets
        // a corner radius of half the height, so with the width forced to at least the height it
        // shows as a circle or a pill.
        if(badgeDrawable != null) {
            badgeDrawable.setBounds(0, 0, (int) viewWidth, (int) viewHeight);
            if(badgeDrawable instanceof GradientDrawable) {
                ((GradientDrawable) badgeDrawable).setCornerRadius(viewHeight / 2);
            }
            badgeDrawable.draw(canvas);

        } else if(backgroundPaint != null) {
            badgeRect.set(0, 0, viewWidth, viewHeight);
            canvas.drawRoundRect(badgeRect, viewHeight / 2, viewHeight / 2, backgroundPaint);

        }

        // Subtracting the bounds' exact centre puts the centre of the text's ink on the view
        // centre. For example, bounds (1,-10,9,0) in a 20x20 view give x = 10 - 5 = 5 and baseline
        // y = 10 - (-5) = 15.
        if (!TextUtils.isEmpty(text)) {
            float textX = (viewWidth / 2) - textBounds.exactCenterX();
            float textY = (viewHeight / 2) - textBounds.exactCenterY();
            canvas.drawText(text, (float) Math.floor(textX), textY, textPaint);
        }
    }

    /**
     * Take 8px padding per side, 4px margins and text bounds of 10x14. Width is 10+16+8 = 34 and
     * height is 14+16+8 = 38, then the width is raised to 38 to make a circle. With no text and a
     * 16px minSize, padding alone gives 16x16. The parent's measure specs are not consulted.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = textBounds.width();
        float height = textBounds.height();
        int measureWidth = (int)(width + getPaddingLeft() + getPaddingRight());
        int measureHeight = (int)(height + getPaddingTop() + getPaddingBottom());

        if (!TextUtils.isEmpty(text)) {
            measureWidth += marginLeft+marginRight;
            measureHeight += marginTop+marginBottom;
        }

        if(measureWidth < minSize) {
            measureWidth = minSize;
        }

        if(measureHeight < minSize) {
            measureHeight = minSize;
        }

        if(measureWidth < measureHeight) {
            measureWidth = measureHeight;
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * 使用drawable xml或png作为背景设置
     * @param drawableId
     */
    public void setBadgeDrawable(@DrawableRes int drawableId) {
        setBadgeDrawable(getResources().getDrawable(drawableId));
    }

    /**
     * 使用drawable xml或png作为背景设置
     * @param drawable
     */
    public void setBadgeDrawable(Drawable drawable) {
        // Replacing the drawable does not change the measured size, so only a redraw is posted.
        // Passing null lets backgroundPaint show, if one was created from the colour attribute.
        badgeDrawable = drawable;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * 文本区域字号设置
     */
    public void setTextSize(int sizeSP) {
        // The value goes through DensityUtils.dip2px. The cached bounds are then measured again so
        // the next layout pass uses the new size.
        textPaint.setTextSize(DensityUtils.dip2px(getContext(), sizeSP));
        if (!TextUtils.isEmpty(text)) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }
        requestLayout();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setTextColorRes(int colorId) {
        setTextColor(getResources().getColor(colorId));
    }

    /**
     * 文本区域文案设置
     */
    public void setText(@StringRes int textId) {
        setText(getResources().getString(textId));
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // TextUtils.equals treats two nulls as equal, so setting the same text again skips
        // measuring and the layout request.
        if (TextUtils.equals(this.text, text)) {
            return;
        }
        this.text = text;
        if (!TextUtils.isEmpty(text)) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        } else {
            // Zero bounds make onMeasure fall back to padding and minSize.
            textBounds.set(0, 0, 0, 0);
        }
        requestLayout();
    }

    /**
     * 最小尺寸设置
     */
    public void setMinSize(int minSize) {
        // Takes dp and stores pixels.
        this.minSize = DensityUtils.dip2px(getContext(), minSize);
        requestLayout();
    }
}
