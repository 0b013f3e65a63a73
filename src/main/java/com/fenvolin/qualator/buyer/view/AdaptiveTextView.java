/*
 * Shrinks a TextView's font when its text needs more lines than the max-lines limit, and re-sets
 * the text with price-style spans. Text changes and max-lines changes raise a refit flag. The next
 * onDraw then measures the raw text with a StaticLayout at the current width and spacing, lowers
 * the size in proportion to how much text fits, and re-applies the styled text. A reentrancy flag
 * keeps that internal re-set from overwriting the stored raw text.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import androidx.core.widget.TextViewCompat;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * 文本长度自适应TextView
 * 文本超出最大行数时缩小字号
 */
public class AdaptiveTextView extends AppCompatTextView{

    /**
     * Base text size in density-independent units, read back from the XML size; the shrink formula
     * scales from it.
     */
    private int originalTextSize = 18;

    private boolean needsRefit = true;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private String originalText;
    private boolean splitLastChar = false;
    private boolean prefixStyled = false;
    /**
     * True while fitText re-sets the text, so onTextChanged does not treat that change as new
     * input.
     */
    private boolean updatingText;
    private int minTextSize = 11;
    private boolean boldStyle = true;
    private boolean ellipsized;

    public AdaptiveTextView(Context context) {
        super(context);
    }

    public AdaptiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AdaptiveTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdaptiveTextView);
        if (a != null) {
            prefixStyled = a.getBoolean(1, false);
            splitLastChar = a.getBoolean(2, false);
            boldStyle = a.getBoolean(0, true);
            a.recycle();
            // Converts the pixel text size back by display density; for example, 49.5 px at
            // density 2.75 gives 18.
            originalTextSize = (int) (getTextSize() / getPaint().density);
        }
    }

    /**
     * Changing the max lines forces a refit.
     */
    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        needsRefit = true;
    }

    @Override
    public int getMaxLines() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? super.getMaxLines() : TextViewCompat.getMaxLines(this);
    }

    /**
     * Override the set line spacing to update our internal reference values
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        // Stored so buildLayout measures lines with the same spacing the view draws with.
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        if (!updatingText) {
            originalText = text.toString();
            needsRefit = true;
        }
    }

    /**
     * Refits the text before drawing when a refit is pending.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (needsRefit) {
            // Ellipsizing is cleared first so the refit text is laid out whole at its smaller
            // size.
            super.setEllipsize(null);
            fitText();
        }
        super.onDraw(canvas);
    }

    public void setHtmlFromString(String html){
        int priceLength = html.length();
        SpannableString spans = new SpannableString(html);
        // Index where the body style starts: with prefixStyled, char 0 gets PriceTextStyle and the
        // body begins at 1. For a 5-char string with both flags set, chars 0 and 4 get
        // PriceTextStyle and chars 1 to 3 get the bold or normal style.
        int priceFrom = prefixStyled ? 1 : 0;
        int since = !boldStyle ? R.style.PriceTextStyleNormal : R.style.PriceTextStyleBold;
        if (prefixStyled) {
            spans.setSpan(new TextAppearanceSpan(getContext(), R.style.PriceTextStyle), 0, priceFrom, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (splitLastChar) {
            spans.setSpan(new TextAppearanceSpan(getContext(), since), priceFrom, priceLength - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spans.setSpan(new TextAppearanceSpan(getContext(), R.style.PriceTextStyle), priceLength - 1, priceLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spans.setSpan(new TextAppearanceSpan(getContext(), since), priceFrom, priceLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        setText(spans, TextView.BufferType.SPANNABLE);
    }

    /**
     * Sets the text together with whether the last char and the first char
     * get the price symbol style.
     */
    public void setTextWithFlags(String text, boolean splitLastChar, boolean prefixStyled) {
        this.prefixStyled = prefixStyled;
        this.splitLastChar = splitLastChar;
        // super.setText runs onTextChanged, which stores the text and marks a refit; fitText
        // applies the new flags when it restyles the text.
        super.setText(text);
    }

    public void setAdaptiveText(String htmlContnet, boolean splitLast) {
        setTextWithFlags(htmlContnet, splitLast, true);
    }

    /**
     * Shrinks the font when the text needs more lines than the max lines.
     */
    private void fitText() {
        if (TextUtils.isEmpty(originalText)) {
            return;
        }
        int maxLines = getMaxLines();

        String text = originalText;

        boolean newEllipsized = false;

        if (maxLines != -1) {
            Layout layout = buildLayout(text);

            if (layout.getLineCount() > maxLines) {
                // After the decrement, line index maxLines is the last allowed line; one past its
                // end offset estimates how many characters fit.
                maxLines--;
                int newEnd = layout.getLineEnd(maxLines) + 1;
                // Scales the base size by the share of text that fits, floors the result at
                // minTextSize, then subtracts 1 and keeps at least 1, in sp, the default unit. For
                // example, base 18, 60 chars and a last allowed line ending at 39 give 40*18/60 =
                // 12, then max(11, 12) = 12, so the size is 11.
                setTextSize(Math.max(Math.max(minTextSize, (newEnd * originalTextSize) / originalText.length()) - 1, 1));
                newEllipsized = true;
            }
        }
        if (!text.equals(getText())) {
            updatingText = true;
            try {
                setHtmlFromString(text);
            } finally {
                updatingText = false;
            }
        } else {
            setHtmlFromString(text);
        }

        // Cleared only after the text is re-set, because in the unguarded branch onTextChanged
        // raises the flag again.
        needsRefit = false;

        if (newEllipsized != ellipsized) {
            ellipsized = newEllipsized;
        }
    }

    /**
     * Measures plain text with the current paint, the width inside the padding and the stored
     * spacing, without extra font padding.
     */
    private Layout buildLayout(String text) {
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        super.setEllipsize(where);
    }
}
