package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text cut to a number of lines, ending in its own ellipsis text instead of "…".
 */
public class CustomEllipsizeText extends AppCompatTextView {
    private CharSequence ellipsisText = "…";
    private int maxLineCount = Integer.MAX_VALUE;
    private CharSequence fullText = "";

    public CustomEllipsizeText(Context context) {
        super(context);
    }

    public CustomEllipsizeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEllipsizeText(String ellipsis, int maxLines) {
        this.ellipsisText = ellipsis == null ? "" : ellipsis;
        this.maxLineCount = maxLines;
        requestLayout();
    }

    public void setText(String text) {
        setFullText(text);
    }

    public void setText(CharSequence text, BufferType type) {
        fullText = text == null ? "" : text;
        super.setText(text, type);
    }

    private void setFullText(CharSequence text) {
        fullText = text == null ? "" : text;
        super.setText(fullText);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0 || maxLineCount == Integer.MAX_VALUE) {
            return;
        }
        CharSequence cut = cut(fullText, width);
        if (cut != fullText) {
            super.setText(cut, BufferType.SPANNABLE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private CharSequence cut(CharSequence text, int width) {
        Layout layout = new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (layout.getLineCount() <= maxLineCount) {
            return text;
        }
        int end = layout.getLineEnd(maxLineCount - 1);
        float ellipsisWidth = getPaint().measureText(ellipsisText.toString());
        while (end > 0) {
            SpannableStringBuilder candidate = new SpannableStringBuilder(text.subSequence(0, end)).append(ellipsisText);
            Layout trial = new StaticLayout(candidate, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            if (trial.getLineCount() <= maxLineCount || ellipsisWidth >= width) {
                return candidate;
            }
            end--;
        }
        return ellipsisText;
    }
}
