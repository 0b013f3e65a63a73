/*
 * A text view that turns web addresses in a message into clickable, coloured spans and then passes
 * the result to the parent class for further parsing. Link movement is switched on each time
 * parsing runs, so taps reach the spans.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;

import com.jalnelix.android.wdb.talk.util.UrlLinkifier;

class CommonTextView extends EmojiableTextView {
    /**
     * Captured the first time parseLinks runs and kept after that.
     */
    private Drawable background;

    public CommonTextView(Context context) {
        super(context);
    }

    public CommonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Spannable parseLinks(final CharSequence message) {
        if (background == null) {
            background = getBackground();
        }
        // Without this movement method the ClickableSpans would draw but ignore taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder emojiSpannable = new SpannableStringBuilder();
        // 解析网址链接
        CharSequence urlLinkableSpannable = UrlLinkifier.linkify(message, "网页链接", new UrlLinkifier.LinkSpanFactory() {
            @Override
            public ClickableSpan createSpan(String link) {
                // Each detected link gets its own span coloured with #4A90E2, parsed from hex into
                // an ARGB int.
                return new UrlClickableSpan(link, Color.parseColor("#4A90E2"));
            }

            @Override
            public ClickableSpan createDefaultSpan() {
                return null;
            }
        });
        // The linkified text is copied into a new builder, so the parent receives a
        // SpannableStringBuilder that keeps the URL spans.
        emojiSpannable.append(urlLinkableSpannable);
        // 交给父类继续解析
        return super.parseLinks(emojiSpannable);
    }

}
