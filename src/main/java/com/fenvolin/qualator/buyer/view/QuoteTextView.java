/*
 * Text view that keeps the raw text, trims it to its line limit with its own ellipsis and shows it
 * as HTML between a prefix and a suffix. setQuote stores the decorations and sets the raw text.
 * onTextChanged records that text as fullText and marks a refresh. The next onDraw turns off
 * platform ellipsizing and runs applyEllipsis, which measures fullText with a StaticLayout, cuts
 * it if needed, escapes and wraps it, and sets it through setHtmlFromString. The updatingText flag
 * stops that internal setText from replacing fullText, and listeners hear each change of the
 * ellipsized state.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.widget.TextViewCompat;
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

import com.fenvolin.qualator.buyer.widget.VerticalImageSpan;
import com.fenvolin.qualator.buyer.widget.html.HtmlImageGetter;

import java.util.ArrayList;
import java.util.List;

public class QuoteTextView extends TextView {
    private String prefix = "";           // 前缀
    private String suffix = "";           // 后缀
    private String ellipsisText = "...";  // 省略号内容
    private int trimCount = 1;            // 修剪内容时减少的字符数

    /**
     * This is a plain list, so a listener added twice is called twice per change and needs two
     * removals.
     */
    private final List<OnEllipsisChangeListener> listeners = new ArrayList<>();
    private String fullText;
    /**
     * It starts true so the first draw runs applyEllipsis; setMaxLines and outside text changes
     * set it again.
     */
    private boolean needsRefresh = true;
    private boolean updatingText;
    private boolean ellipsized;
    /**
     * setLineSpacing keeps these in step with the TextView's own spacing, so the measuring layout
     * breaks lines the same way the view does.
     */
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;

    public QuoteTextView(Context context) {
        super(context);
    }

    public QuoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuoteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null listener throws at once, so the notification loop never meets a null entry.
     */
    public void addEllipsisListener(OnEllipsisChangeListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        listeners.add(listener);
    }

    public void removeEllipsisListener(OnEllipsisChangeListener listener) {
        listeners.remove(listener);
    }

    public boolean isEllipsized() {
        return ellipsized;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        needsRefresh = true;
    }

    @Override
    public int getMaxLines() {
        // Below API 16 TextView has no getMaxLines, so the compat helper supplies the value.
        return Build.VERSION.SDK_INT >= 16 ? super.getMaxLines() : TextViewCompat.getMaxLines(this);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Only text set from outside counts: the decorated HTML that applyEllipsis sets must not
        // become the new full text. A direct call to setHtmlFromString is from outside, so
        // fullText then becomes the plain text of the rendered HTML.
        if (!updatingText) {
            this.fullText = text.toString();
            needsRefresh = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsRefresh) {
            // Clearing the platform ellipsize keeps it from cutting the text a second time.
            super.setEllipsize(null);
            applyEllipsis();
        }
        super.onDraw(canvas);
    }

    /**
     * 设置Html文字
     */
    public void setHtmlFromString(String html) {
        //设置内容
        Spanned span = Html.fromHtml(html, new HtmlImageGetter(getContext()), null);
        // Each ImageSpan is swapped for a VerticalImageSpan with the same drawable over the same
        // range. If the result is not a SpannableStringBuilder, the spans stay as they are.
        if (span instanceof SpannableStringBuilder) {
            ImageSpan[] imageSpans = span.getSpans(0, span.length(), ImageSpan.class);
            for (ImageSpan imageItem : imageSpans) {
                int spanStart = span.getSpanStart(imageItem);
                int spanEnd = span.getSpanEnd(imageItem);
                Drawable item = imageItem.getDrawable();
                VerticalImageSpan imageSpan = new VerticalImageSpan(item, ImageSpan.ALIGN_BASELINE);
                ((SpannableStringBuilder) span).setSpan(imageSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder) span).removeSpan(imageItem);
            }
        }
        // Setting LinkMovementMethod afterwards makes link spans in the HTML respond to taps.
        this.setText(span, BufferType.SPANNABLE);
        //适配url点击跳转
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setQuote(String text, String prefix, String suffix, String ellipsisText, int trimCount) {
        this.prefix = prefix;
        this.suffix = suffix;
        this.ellipsisText = ellipsisText;
        this.trimCount = trimCount;
        // super.setText fires onTextChanged with updatingText false, so the raw text becomes
        // fullText and a refresh waits for the next draw.
        super.setText(text);
    }

    public void setQuote(String text, String suffix, int trimCount) {
        setQuote(text, "", suffix, ellipsisText, trimCount);
    }

    public void setQuote(String text, String prefix, String suffix, int trimCount) {
        setQuote(text, prefix, suffix, ellipsisText, trimCount);
    }

    private void applyEllipsis() {
        // An empty or null fullText leaves the current text and the ellipsized state untouched.
        if (!TextUtils.isEmpty(fullText)) {
            final int maxLines = getMaxLines();
            String text = this.fullText;
            boolean isLayout;
            Layout layout;
            // The text is measured only when a line limit is set. buildLayout runs from onDraw,
            // after layout, so getWidth is the laid-out width.
            if (maxLines != -1 && (layout = buildLayout(text)).getLineCount() > maxLines) {
                String workingText = this.fullText.substring(0, layout.getLineEnd(maxLines - 1));
                text = workingText.substring(0, Math.max(workingText.length() - trimCount, 1)) + ellipsisText;
                isLayout = true;
            } else {
                isLayout = false;
            }
            if (!text.equals(getText())) {
                // 避免设置文字时覆盖原始内容
                updatingText = true;
                try {
                    setHtmlFromString(decorate(text));
                } finally {
                    updatingText = false;
                }
            } else {
                updatingText = true;
                try {
                    setHtmlFromString(decorate(text));
                } finally {
                    updatingText = false;
                }
            }
            needsRefresh = false;
            // Listeners fire only when the ellipsized state flips, and they receive the new state.
            if (isLayout != ellipsized) {
                ellipsized = isLayout;
                for (OnEllipsisChangeListener listener : listeners) {
                    listener.onEllipsisChanged(isLayout);
                }
            }
        }
    }


    private String decorate(String text) {
        // Only the quoted text is escaped: "a<b" becomes "a&lt;b" and shows literally, while the
        // prefix and suffix go in as HTML markup.
        return prefix + TextUtils.htmlEncode(text) + suffix;
    }

    private Layout buildLayout(String text) {
        return new StaticLayout(
                text,
                getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier,
                lineSpacingExtra,
                false);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        super.setEllipsize(where);
    }

    public interface OnEllipsisChangeListener {
        void onEllipsisChanged(boolean isEllipsized);
    }
}
