package com.jalnelix.android.wdb.homepage.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.jalnelix.android.wdb.route.RouteUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the web links in a feed text into clickable spans. A link is shown either as itself or as
 * a given title (such as "网页链接"); the text around links gets the caller's plain span, if any.
 */
public class LinkSpanUtil {
    private static final Pattern URL_PATTERN = Pattern.compile("(https?://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+", Pattern.CASE_INSENSITIVE);

    /**
     * Opens a link that was tapped.
     */
    public interface ClickCallback {
        void onClick(View widget);
    }

    /**
     * Spans for linkify: urlSpan and plainSpan, or under their other names createLinkSpan and
     * createPlainSpan.
     */
    public abstract static class SpanFactory {
        public ClickableSpan urlSpan(String url) {
            return createLinkSpan(url);
        }

        public ClickableSpan plainSpan() {
            return createPlainSpan();
        }

        public ClickableSpan createLinkSpan(String url) {
            return new UrlClickableSpan(url, null);
        }

        public ClickableSpan createPlainSpan() {
            return null;
        }
    }

    /**
     * Spans for buildLinkSpans, buildLinkText and parseLinks. A link span gets the callback that
     * opens its link; the plain span is createPlainSpan or, under its other names, createNormalSpan and
     * createTextSpan.
     */
    public abstract static class SpanProvider {
        public ClickableSpan createUrlSpan(String url) {
            return createLinkSpan(url, openCallback(url));
        }

        public ClickableSpan createLinkSpan(String link, ClickCallback callback) {
            return new LinkClickSpan(0xFF4A90E2, callback, null);
        }

        public ClickableSpan createPlainSpan() {
            return createNormalSpan();
        }

        public ClickableSpan createNormalSpan() {
            return createTextSpan();
        }

        public ClickableSpan createTextSpan() {
            return null;
        }
    }

    /**
     * Opens its link when tapped.
     */
    public static class UrlClickableSpan extends URLSpan {
        private final String authorId;

        public UrlClickableSpan(String url, String authorId) {
            super(url);
            this.authorId = authorId;
        }

        public String getAuthorId() {
            return authorId;
        }

        @Override
        public void onClick(View widget) {
            if (!TextUtils.isEmpty(getURL())) {
                RouteUtils.route(widget.getContext(), getURL());
            }
        }
    }

    /**
     * A link drawn in the given colour, without underline, that hands the tap to its callback.
     */
    public static class LinkClickSpan extends ClickableSpan {
        private final int color;
        private final ClickCallback callback;
        private final String authorId;

        public LinkClickSpan(int color, ClickCallback callback, String authorId) {
            this.color = color;
            this.callback = callback;
            this.authorId = authorId;
        }

        public String getAuthorId() {
            return authorId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (callback != null) {
                callback.onClick(widget);
            }
        }
    }

    static ClickCallback openCallback(final String url) {
        return new ClickCallback() {
            @Override
            public void onClick(View widget) {
                RouteUtils.route(widget.getContext(), url);
            }
        };
    }

    /**
     * Each link is shown as the title and spanned with the factory's url span.
     */
    public static CharSequence linkify(CharSequence content, String title, final SpanFactory factory) {
        return build(content, title, new Spans() {
            @Override
            public Object link(String url) {
                return factory.urlSpan(url);
            }

            @Override
            public Object plain() {
                return factory.plainSpan();
            }
        });
    }

    public static CharSequence buildLinkSpans(CharSequence content, String title, final SpanProvider provider) {
        return build(content, title, providerSpans(provider));
    }

    /**
     * Each link stays as it is written and is spanned with the provider's link span.
     */
    public static CharSequence buildLinkText(CharSequence content, SpanProvider provider) {
        return build(content, null, providerSpans(provider));
    }

    public static CharSequence parseLinks(CharSequence content, SpanProvider provider) {
        return build(content, null, providerSpans(provider));
    }

    private interface Spans {
        Object link(String url);

        Object plain();
    }

    private static Spans providerSpans(final SpanProvider provider) {
        return new Spans() {
            @Override
            public Object link(String url) {
                return provider.createUrlSpan(url);
            }

            @Override
            public Object plain() {
                return provider.createPlainSpan();
            }
        };
    }

    private static CharSequence build(CharSequence content, String title, Spans spans) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (TextUtils.isEmpty(content)) {
            return builder;
        }
        Matcher matcher = URL_PATTERN.matcher(content);
        int last = 0;
        while (matcher.find()) {
            appendPlain(builder, content.subSequence(last, matcher.start()), spans);
            String url = matcher.group();
            if (url.regionMatches(true, 0, "www.", 0, 4)) {
                url = "http://" + url;
            }
            CharSequence shown = TextUtils.isEmpty(title) ? matcher.group() : title;
            int start = builder.length();
            builder.append(shown);
            Object span = spans.link(url);
            if (span != null) {
                builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            last = matcher.end();
        }
        appendPlain(builder, content.subSequence(last, content.length()), spans);
        return builder;
    }

    private static void appendPlain(SpannableStringBuilder builder, CharSequence text, Spans spans) {
        if (text.length() == 0) {
            return;
        }
        int start = builder.length();
        builder.append(text);
        Object span = spans.plain();
        if (span != null) {
            builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
