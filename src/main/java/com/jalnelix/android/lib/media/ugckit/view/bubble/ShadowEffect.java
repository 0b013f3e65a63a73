/*
 * Draws a blurred, offset copy of a TextView's text with a separate paint. setShadow sets the
 * color, offset and blur. The two stroke setters widen the shadow glyphs by summing their widths
 * with a base width that exists only for a zero offset. draw works inside a saved layer and walks
 * the text view's Layout line by line, in the order set by its vertical alignment.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.TextView;

import com.jalnelix.android.lib.media.base.util.Logger2;

/**
 * @description: 阴影效果
 */
public class ShadowEffect extends BubbleEffect {

    private TextPaint paint;

    /**
     * This is 0.5 for a shadow with no offset and 0 otherwise, and both stroke setters add it to
     * their width.
     */
    private float baseStroke = 0;
    private float shadowDy;
    private float shadowDx;
    private TextView textView;
    private float outerStroke;
    private float innerStroke;

    public ShadowEffect(TextView textView) {
        this.textView = textView;
        this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setShadow(float shadowRadius, float dx, float dy, int shadowColor) {
        shadowDx = dx;
        shadowDy = dy;
        paint.setColor(shadowColor);
        // Style and width are reset here, so stroke widths applied before this call are lost until
        // a stroke setter runs again.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        baseStroke = 0;
        // With no offset the shadow glyphs match the text exactly, so a 0.5 round stroke makes
        // them slightly larger.
        if (dx == 0 && dy == 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // 记录基准线线宽
            baseStroke = 0.5f;
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // 描边基准线
            paint.setStrokeWidth(baseStroke);
        }
        // BlurMaskFilter needs a radius above 0, so 0 becomes 0.1.
        if (shadowRadius == 0) {
            shadowRadius = 0.1f;
        }
        paint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * 设置描边宽度
     *
     * @param outerStroke 描边宽度
     */
    public void setOuterStroke(float outerStroke) {
        // Widths add up: outer 3, inner 2 and base 0.5 give 5.5. Without an outer stroke the width
        // falls back to inner plus base, then base alone, then a plain fill.
        this.outerStroke = outerStroke;
        // 设置描边
        if (outerStroke > 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(outerStroke + innerStroke + baseStroke);
        } else if (innerStroke > 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(innerStroke + baseStroke);
        } else if (baseStroke > 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(baseStroke);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * 设置内部描边宽度
     *
     * @param innerStroke 描边宽度
     */
    public void setInnerStroke(int innerStroke) {
        this.innerStroke = innerStroke;
        if (innerStroke > 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // 设置描边为圆形
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(innerStroke + outerStroke + baseStroke);
        } else if (outerStroke > 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(outerStroke + baseStroke);
        } else if (baseStroke > 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(baseStroke);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Logger2.log("Shadow draw");
        int saveLayerFlag = Canvas.ALL_SAVE_FLAG;
        // The offscreen layer is restored in finally, so the save stack returns to its earlier
        // depth even when drawText throws.
        int restoreCount = canvas.saveLayer(null, null, saveLayerFlag);
        try {
            drawText(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            canvas.restoreToCount(restoreCount);
        }
    }

    /**
     * 特效绘制
     *
     * @param canvas 画布
     */
    private void drawText(Canvas canvas) {
        if (null == this.textView) {
            return;
        }

        final Layout textLayout = textView.getLayout();
        if (null == textLayout) {
            return;
        }
        // Size, typeface and alignment are copied on each draw so the shadow follows the text
        // view's paint.
        final TextPaint textPaint = this.textView.getPaint();
        if (null != textPaint) {
            paint.setTextAlign(textPaint.getTextAlign());
            paint.setTextSize(textPaint.getTextSize());
            paint.setTypeface(textPaint.getTypeface());
        }
        int lineCount = textLayout.getLineCount();
        int textLayoutHeight = textLayout.getHeight();
        int viewWidth = this.textView.getWidth();
        int viewHeight = this.textView.getHeight();
        int compoundPaddingLeft = this.textView.getCompoundPaddingLeft();
        int compoundPaddingRight = this.textView.getCompoundPaddingRight();
        int compoundPaddingTop = this.textView.getCompoundPaddingTop();
        int compoundPaddingBottom = this.textView.getCompoundPaddingBottom();

        int extendedPaddingTop = compoundPaddingTop;
        // This is the free space below the text. For a 100px view with 10px padding on top and
        // bottom and 50px of text it is 30, so centered baselines move down 15 and bottom-aligned
        // ones move down 30.
        int verticalOffset = Math.max(viewHeight - extendedPaddingTop - compoundPaddingBottom - textLayoutHeight, 0);
        int veticalAlignment = getVerticalAlignment(this.textView);
        //如果文本超出了范围则不绘制
        int clipTop;
        int clipBottom;
        if (veticalAlignment == Gravity.BOTTOM) {
            if (viewHeight > textLayoutHeight) {
                clipBottom = extendedPaddingTop + viewHeight;
            } else {
                clipBottom = extendedPaddingTop + textLayoutHeight;
            }
            clipTop = viewHeight - compoundPaddingBottom - textLayoutHeight;
            if (clipTop <= extendedPaddingTop) {
                clipTop = 2 * extendedPaddingTop - clipTop;
            }
        } else {
            clipTop = extendedPaddingTop;
            clipBottom = viewHeight - compoundPaddingBottom;
        }
        if (clipTop > clipBottom) {
            return;
        }
        int clipLeft = 0;
        clipLeft += compoundPaddingLeft;
        int clipRight = viewWidth - compoundPaddingRight;
        if (clipLeft > clipRight) {
            return;
        }
        // getMaxLines returns -1 when no line limit is set, and this check ignores that value.
        int maxLines = this.textView.getMaxLines();
        if (maxLines > 0) {
            lineCount = Math.min(lineCount, maxLines);
        }
        String text = this.textView.getText().toString();
        int lineIndex;
        int lineStep;
        // Bottom alignment draws from the last line upward, so the top lines are the ones dropped
        // at the clip edge.
        lineIndex = veticalAlignment == Gravity.BOTTOM ? lineCount - 1 : 0;
        lineStep = veticalAlignment != Gravity.BOTTOM ? 1 : -1;
        while (isInBounds(lineIndex, lineCount, veticalAlignment)) {
            String line = text.substring(textLayout.getLineStart(lineIndex), textLayout.getLineEnd(lineIndex));
            int lineLeft = (int) textLayout.getLineLeft(lineIndex);
            //水平方向上左对齐
            int horizontalStart = compoundPaddingLeft + lineLeft;
            int lineBaseline = textLayout.getLineBaseline(lineIndex) + extendedPaddingTop;
            switch (veticalAlignment) {
                case Gravity.CENTER_VERTICAL:
                    lineBaseline += verticalOffset >> 1;
                    break;
                case Gravity.BOTTOM:
                    lineBaseline += verticalOffset;
                    break;
            }
            int lineAscent = veticalAlignment != Gravity.BOTTOM ? lineBaseline - this.textView.getLineHeight() :
                    lineBaseline + this.textView.getLineHeight();
            int lineDescent = lineAscent;
            boolean clipped = veticalAlignment != Gravity.BOTTOM ? lineDescent >= clipBottom : lineDescent <= clipTop;
            if (clipped) {
                break;
            }
            // Each line is drawn at its layout position shifted by the shadow offset.
            canvas.drawText(line, horizontalStart + shadowDx, lineBaseline + shadowDy, paint);
            lineIndex += lineStep;
        }
    }
}
