/*
 * Holds raw text and, on the next draw after a change, cuts it to the max line count, adds an
 * ellipsis, escapes it and wraps it in a prefix and suffix. The result is set back as HTML whose
 * images are centred vertically. onTextChanged records outside text as sourceText and marks it
 * dirty. onDraw runs updateEllipsis, which measures sourceText with a StaticLayout at the view's
 * content width and rebuilds the shown text. The updatingHtml flag keeps the view's own setText
 * calls from overwriting sourceText. Listeners are told only when the truncated state flips.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.fenvolin.qualator.buyer.widget.VerticalImageSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import melrelor.html.ResourceImageGetter;

/**
 * TextView that trims its text to the max line count, appends an ellipsis and renders the result as HTML.
 */
public class QuoteTextView extends TextView {

    /**
     * Called on the UI thread from onDraw whenever a redraw changes the truncated state.
     */
    public interface TruncationListener {
        void onTruncationChanged(boolean truncated);
    }

    private String prefix = "";
    private String suffix = "";
    private String ellipsisText = "...";
    /**
     * Number of characters dropped after the line cut so the ellipsis fits; at least one character
     * always stays.
     */
    private int trimLength = 1;
    /**
     * Plain text before decoration; it is the text measured for truncation.
     */
    private String sourceText;

    /**
     * True only while updateEllipsis sets the decorated HTML, so onTextChanged ignores that
     * change.
     */
    private boolean updatingHtml;
    private boolean truncated;
    private final List<TruncationListener> listeners = new ArrayList<>();

    /**
     * Starts true so the first draw runs the trimming; setMaxLines, outside text changes, and an
     * empty sourceText all leave or set it true.
     */
    private boolean textDirty = true;

    /**
     * Kept here because buildLayout must measure with the same spacing the view uses.
     */
    private float lineSpacingMultiplier = 1;
    private float lineSpacingAdd = 0f;

    public QuoteTextView(Context context) {
        super(context);
    }

    public QuoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuoteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * register truncation listener
     *
     * @param listener truncation listener
     */
    public void addTruncationListener(TruncationListener listener) {
        Objects.requireNonNull(listener);
        listeners.add(listener);
    }

    /**
     * unregister truncation listener
     *
     * @param listener truncation listener
     */
    public void removeTruncationListener(TruncationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Did the last ellipsis update result in a truncation?
     *
     * @return if truncated
     */
    public boolean isTruncated() {
        return truncated;
    }

    /**
     * A new line limit can change where the cut falls, so the next draw redoes the trimming.
     */
    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        textDirty = true;
    }

    @Override
    public int getMaxLines() {
        // Before JELLY_BEAN, TextView has no getMaxLines, so the compat helper supplies it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return super.getMaxLines();
        } else {
            return TextViewCompat.getMaxLines(this);
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineSpacingAdd = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore,
                                 int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Outside setText calls update sourceText; setHtmlFromString from updateEllipsis does not.
        // A direct outside call to setHtmlFromString does update it, so sourceText becomes the
        // rendered plain text.
        if (!updatingHtml) {
            sourceText = text.toString();
            textDirty = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textDirty) {
            // Platform ellipsizing is turned off so it does not alter the trimmed text. This calls
            // super directly, passing over the override below.
            super.setEllipsize(null);
            updateEllipsis();

        }

        super.onDraw(canvas);
    }

    public void setHtmlFromString(String content) {

        // ResourceImageGetter resolves image tags into drawables; the ImageSpans that hold them
        // are then swapped for VerticalImageSpan on the same range.
        Spanned resultSpan = Html.fromHtml(content, new ResourceImageGetter(getContext()), null);
        // The spans can be edited in place only when the result is mutable; otherwise the spans
        // stay as parsed.
        if (resultSpan instanceof SpannableStringBuilder) {
            SpannableStringBuilder ssb = (SpannableStringBuilder) resultSpan;
            ImageSpan[] imageSpans = resultSpan.getSpans(0, resultSpan.length(), ImageSpan.class);
            for (ImageSpan imageSpan : imageSpans) {
                int start = resultSpan.getSpanStart(imageSpan);
                int end = resultSpan.getSpanEnd(imageSpan);
                Drawable src = imageSpan.getDrawable();
                VerticalImageSpan verticalImageSpan = new VerticalImageSpan(src, ImageSpan.ALIGN_BASELINE);
                ssb.setSpan(verticalImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.removeSpan(imageSpan);
            }
        }
        setText(resultSpan, BufferType.SPANNABLE);
        // LinkMovementMethod makes links in the HTML clickable, and long click is turned off
        // alongside it.
        setMovementMethod(LinkMovementMethod.getInstance());
        setLongClickable(false);
    }

    /**
     * Sets the the text with a prefix, suffix, ellipsis and trimLength.
     *
     * @param text        text
     * @param prefix      prefix text
     * @param suffix      suffix text
     * @param ellipsis    ellipsis
     * @param trimLength  trim length
     */
    public void setTextWithAffixes(String text, String prefix, String suffix, String ellipsis, int trimLength) {
        // The affixes are stored before super.setText, because that call triggers onTextChanged
        // and the next draw must see the new affixes.
        this.prefix = prefix;
        this.suffix = suffix;
        this.ellipsisText = ellipsis;
        this.trimLength = trimLength;
        super.setText(text);
    }

    /**
     * Keeps the current ellipsis text and clears the prefix.
     */
    public void setTextWithSuffix(String text, String suffix, int trimLength) {
        setTextWithAffixes(text, "", suffix, this.ellipsisText, trimLength);
    }

    public void setTextWithPrefixAndSuffix(String text, String prefix, String suffix, int trimLength) {
        setTextWithAffixes(text, prefix, suffix, this.ellipsisText, trimLength);
    }

    private void updateEllipsis() {
        // Empty text skips trimming and leaves textDirty true, so every draw checks again.
        if (TextUtils.isEmpty(sourceText)) {
            return;
        }

        final int currentMaxLines = getMaxLines();
        String finalText = sourceText;
        boolean newTruncated = false;
        // getMaxLines returns -1 when no line limit is in force; then the full text is used.
        if (currentMaxLines != -1) {
            // Uses getWidth, which is only known after layout; that is why trimming waits for
            // onDraw. The prefix and suffix are not part of the measured text.
            Layout layout = buildLayout(finalText);
            if (layout.getLineCount() > currentMaxLines) {
                // For example, with maxLines 2 and a three-line layout whose second line ends at
                // index 40, the first 40 characters are kept. A trimLength of 1 cuts that to 39,
                // and "..." is added.
                String text = sourceText.substring(0, layout.getLineEnd(currentMaxLines - 1));
                text = text.substring(0, Math.max(text.length() - trimLength, 1));
                finalText = text + ellipsisText;
                newTruncated = true;
            }
        }

        // Both branches set the decorated HTML the same way while suppressing the sourceText
        // update.
        if (!finalText.equals(getText())) {
            updatingHtml = true;
            try {
                setHtmlFromString(decorate(finalText));
            } finally {
                updatingHtml = false;
            }
        } else {
            updatingHtml = true;
            try {
                setHtmlFromString(decorate(finalText));
            } finally {
                updatingHtml = false;
            }
        }
        textDirty = false;
        // Listeners are notified only on a change, so a redraw with the same outcome is silent.
        if (newTruncated != truncated) {
            truncated = newTruncated;
            for (TruncationListener listener : listeners) {
                listener.onTruncationChanged(newTruncated);
            }
        }
    }

    /**
     * Only the body is HTML-escaped; the prefix and suffix go in raw, so they can carry markup.
     */
    private String decorate(String text) {
        return this.prefix + TextUtils.htmlEncode(text) + this.suffix;
    }

    private Layout buildLayout(String text) {
        // Lines are measured with the view's paint, spacing and content width, without the extra
        // font padding, to predict where TextView will break them.
        return new StaticLayout(
                text,
                getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier,
                lineSpacingAdd,
                false);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        super.setEllipsize(ellipsize);
    }
}
