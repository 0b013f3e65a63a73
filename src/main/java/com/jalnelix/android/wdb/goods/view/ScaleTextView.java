/*
 * Shrinks the text size after each layout until the text fits within a set number of lines. A
 * layout-change listener added in the constructor calls shrinkTextToFit with the current width.
 * That method lays the text out in a StaticLayout using a copied paint and lowers the size one
 * pixel at a time while the text needs more than maxLines lines and the size is above the floor.
 * It then applies the result in pixels. maxLines starts at 1; setLineNumLimited changes it, and
 * the new limit takes effect on the next layout.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Description: 商品标题自动适应TextView
 */
public class ScaleTextView extends AppCompatTextView {

    /**
     * textSize最小缩放值
     */
    private static float minTextSize;

    /**
     * 文字最大尺寸 一个TextView 的 textSize 最大值
     */
    private static float maxTextSize = 90f;

    /**
     * A separate copy of the view's paint, so trial sizes do not change the paint used for
     * drawing.
     */
    private TextPaint textPaint;

    private float currentSize;

    private float minSize;

    private int maxLines = 1;

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        textPaint = new TextPaint();
        textPaint.set(getPaint());
        // minTextSize is private and never assigned in this class, so it holds 0f, and the loop
        // below stops on line count alone unless the size drops to 0.
        minSize = minTextSize;
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on every layout change. shrinkTextToFit calls setTextSize and
                // requestLayout, which can trigger further passes, and each pass starts from the
                // size already reduced.
                shrinkTextToFit(ScaleTextView.this.getText().toString(), getWidth());
            }
        });
    }

    private void shrinkTextToFit(String text, float width) {
        currentSize = getTextSize();
        // getTextSize is in pixels, so the starting size is capped at 90 pixels.
        if (currentSize >= maxTextSize) {
            currentSize = maxTextSize;
        }

        if (width > 0) {
            float scaleTextSize = currentSize;
            textPaint.setTextSize(scaleTextSize);
            // The StaticLayout wraps against this width: the view width minus left and right
            // padding.
            int realWidth = (int) width - getPaddingLeft() - getPaddingRight();
            StaticLayout staticLayout = new StaticLayout(text, textPaint, realWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


            // Example: at 40px with maxLines 1, text that wraps to two lines is retried at 39, 38
            // and so on until it fits on one line or reaches minSize.
            while (scaleTextSize > minSize && staticLayout.getLineCount() > maxLines) {
                scaleTextSize -= 1f;

                textPaint.setTextSize(scaleTextSize);
                staticLayout = new StaticLayout(text, textPaint, realWidth, Layout.Alignment.ALIGN_NORMAL,
                        1.0f, 0f, false);
            }


            // COMPLEX_UNIT_PX matches the pixel units of getTextSize and the paint, so no density
            // scaling is added.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
            requestLayout();
        }
    }

    public void setLineNumLimited(int lineNumLimited) {
        this.maxLines = lineNumLimited;
    }
}
