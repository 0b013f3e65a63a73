/*
 * Text view that, after each layout change, lowers its text size one pixel at a time until the
 * text fits the width inside the padding, stopping at minSize. It starts from the XML text size,
 * or from 90 px when that size is not positive.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class ScaleTextView extends TextView {

    private Paint textPaint;

    private float minSize;  //最小字体

    private float currentTextSize;

    /**
     * Shared floor of 0, so fitting may shrink the text down to size zero.
     */
    private static float minTextSize = 0;

    private static float defaultTextSize = 90;

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();

    }

    private void initialize() {
        textPaint = new Paint();
        textPaint.set(this.getPaint());

        // getTextSize() is in pixels; a value of 0 or less falls back to 90.
        currentTextSize = this.getTextSize();
        if(currentTextSize <= minTextSize){
            currentTextSize = defaultTextSize;
        }
        minSize = minTextSize;

        this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                fitTextToWidth(ScaleTextView.this.getText().toString(),
                        ScaleTextView.this.getWidth());
            }
        });
    }

    // shrinks the text size step by step until the text fits the available width
    private void fitTextToWidth(String text, float viewWidth) {
        // Before the first layout the width is 0, so nothing is changed.
        if (viewWidth <= 0) {
            return;
        }

        float availableWidth = viewWidth - this.getPaddingLeft()
                - this.getPaddingRight();
        // Each pass starts from currentTextSize, so the text can grow back when the view gets
        // wider.
        float workingTextSize = currentTextSize;

        textPaint.setTextSize(workingTextSize);
        while (workingTextSize > minSize
                 && textPaint.measureText(text) > availableWidth) {
            workingTextSize--;
            if(workingTextSize <= minSize){
                workingTextSize = minSize;
                break;
            }
            textPaint.setTextSize(workingTextSize);
        }
        // Pixel units match measureText, so the size fitted is the size applied.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, workingTextSize);
        requestLayout();
    }


}
