/*
 * Shrinks each text line to the real ink bounds of its glyphs, so the view height matches the
 * drawn text and not the font's ascent and descent. Every non-empty text passed to setText is
 * wrapped with a LineHeightSpan, which rewrites the line's font metrics from the measured text
 * bounds.
 */
package com.jalnelix.android.lib.raisewidget.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.LineHeightSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 按文字实际边界裁剪行高，使文本框高度与文字高度一致
 *
 */
public class NoPaddingTextView extends AppCompatTextView {

    public NoPaddingTextView(Context context) {
        super(context);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inner class, so it measures with the owning view's paint.
     */
    class TrimPaddingSpan implements LineHeightSpan {

        final TextPaint paint;
        final Rect textBounds;

        TrimPaddingSpan() {
            paint = getPaint();
            textBounds = new Rect();
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
            int originHeight = fm.descent - fm.ascent;

            // A zero or negative metric height means there is nothing to trim, so the metrics are
            // left as they are.
            if (originHeight <= 0) {
                return;
            }

            // The CharSequence overload of getTextBounds exists only from Android Q. Older
            // versions measure a String copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                paint.getTextBounds(text, start, end, textBounds);
            } else {
                paint.getTextBounds(text.toString(), start, end, textBounds);
            }

            // Bounds are relative to the baseline. Example: top -30 and bottom 8 give ascent -30,
            // descent 8 and a line height of 38 px.
            float top = textBounds.top;
            float bottom = textBounds.bottom;

            fm.top = Math.round(top);
            fm.bottom = Math.round(bottom);

            fm.ascent = fm.top;
            fm.descent = fm.bottom;
        }

    }

    @Override
    public void setText(final CharSequence text, TextView.BufferType type) {
        CharSequence newText = text;
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder spannableBuilder;
            if (text instanceof SpannableStringBuilder) {
                spannableBuilder = (SpannableStringBuilder) text;
                spannableBuilder.setSpan(new TrimPaddingSpan(), 0, text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                spannableBuilder = new SpannableStringBuilder(text);
                spannableBuilder.setSpan(new TrimPaddingSpan(), 0, text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            newText = spannableBuilder;
        }

        super.setText(newText, type);
    }
}
