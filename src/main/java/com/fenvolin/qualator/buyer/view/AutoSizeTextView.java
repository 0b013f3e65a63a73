/*
 * TextView that starts each text at bigSize. On the first measure after the text changes, it drops
 * to smallSize if the text is wider than the space inside its horizontal padding.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 当Text的宽度超出TextView的可用宽度时，
 *  将字体大小由bigSize改为smallSize
 *
 */

public class AutoSizeTextView extends TextView {

    private boolean autoSized = false;
    private Paint paint;
    private float bigSize = 14;
    private float smallSize = 10;

    public AutoSizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setTextSize(bigSize);
        paint = new Paint();
        // The measuring paint is a copy taken here, at the size set just above, so measureText
        // keeps using that size even if bigSize is changed later.
        paint.set(this.getPaint());
    }

    public float getBigSize() {
        return bigSize;
    }

    public void setBigSize(float bigSize) {
        this.bigSize = bigSize;
    }

    public float getSmallSize() {
        return smallSize;
    }

    public void setSmallSize(float smallSize) {
        this.smallSize = smallSize;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Clears the flag so the next measure pass checks the new text again.
        autoSized = false;
        this.setTextSize(bigSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The check runs once per text: the pass triggered by setTextSize skips it because
        // autoSized is already true. Example: a measured width of 100 with 8px padding on each
        // side leaves 84, so text measuring 90 switches to smallSize.
        if (!autoSized) {
            int textWidth = (int) paint.measureText(this.getText().toString());
            int selfWidth = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
            if (textWidth > selfWidth) {
                this.setTextSize(smallSize);
            }
            autoSized = true;
        }
    }
}
