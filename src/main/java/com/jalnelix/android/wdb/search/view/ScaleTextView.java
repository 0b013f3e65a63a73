package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that narrows its letters (scale X down to 0.7) instead of cutting a text
 * slightly too long for its width.
 */
public class ScaleTextView extends TextView {

    private static final float MIN_SCALE = 0.7f;

    public ScaleTextView(Context context) {
        this(context, null);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        CharSequence text = getText();
        if (available <= 0 || text == null || text.length() == 0) {
            return;
        }
        float textWidth = getPaint().measureText(text, 0, text.length()) / getTextScaleX();
        float scale = textWidth > available ? Math.max(MIN_SCALE, available / textWidth) : 1f;
        if (scale != getTextScaleX()) {
            setTextScaleX(scale);
        }
    }
}
