/*
 * Turns URLs in text into tappable links, each drawn as a link icon followed by the URL or a
 * caller-given label. buildLinkText sets aside everything up to the end of any existing clickable
 * span and runs the URL regex on the rest. assembleLinkText then rebuilds the result in a
 * SpanTextBuilder. Each link gets a default LinkSpan that opens the URL through Nav, unless a
 * LinkSpanFactory supplies the span.
 */
package com.jalnelix.android.wdb.follow.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.follow.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkifyUtil {
    private final static String urlRegex =
            "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";

    public static CharSequence linkify(CharSequence content, String label) {
        // A null or empty label shows each URL as its own link text.
        return linkifyWithSpanFactory(content, label, null);
    }

    public static CharSequence linkifyWithSpanFactory(CharSequence content, String label, LinkSpanFactory linkSpanFactory) {
        CharSequence linkified_text = buildLinkText(content, label, linkSpanFactory);
        // Falls back to the untouched content when the build failed and returned null or produced
        // nothing, as happens for empty input.
        if (TextUtils.isEmpty(linkified_text)) return content;
        return linkified_text;
    }

    private static SpanTextBuilder buildLinkText(CharSequence text, String label, LinkSpanFactory factory) {
        List<LinkMatch> matches = new ArrayList<>();
        List<String> link_labels = new ArrayList<>();

        if (TextUtils.isEmpty(text)) text = "";

        SpanTextBuilder originLinkedText = new SpanTextBuilder(text);
        ClickableSpan[] spans = originLinkedText.getSpans(0, text.length(), ClickableSpan.class);
        CharSequence originLinkedContent = null;
        try {
            if (spans.length > 0) {
                // startRange starts at 0 and only takes minimums with non-negative offsets, so it
                // stays 0; endRange becomes the furthest span end. For example, spans at 5–10 and
                // 20–25 in 40 characters keep 0–25 as it is and search only 25–40.
                int startRange = 0;
                int endRange = 0;
                for (int i = 0; i < spans.length; i++) {
                    startRange = Math.min(startRange, originLinkedText.getSpanStart(spans[i]));
                    endRange = Math.max(endRange, originLinkedText.getSpanEnd(spans[i]));
                }
                CharSequence remainingText = text.subSequence(endRange, text.length());
                originLinkedContent = text.subSequence(startRange, endRange); //含已存在的链接的文字
                text = remainingText;  //剔除已存在的链接后的文字
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null here makes linkifyWithSpanFactory return the original content.
            return null;
        }
        Pattern pattern = Pattern.compile(urlRegex);
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            LinkMatch linkMatch = new LinkMatch();
            // Offsets are relative to the trimmed text, which is what assembleLinkText slices.
            linkMatch.start = matcher.start();
            linkMatch.end = matcher.end();
            linkMatch.url = matcher.group();

            if (TextUtils.isEmpty(label)) {
                link_labels.add(matcher.group());
            } else {
                link_labels.add(label);
            }
            matches.add(linkMatch);
        }

        return assembleLinkText(originLinkedContent, text, link_labels, matches, factory);
    }

    private static SpanTextBuilder assembleLinkText(CharSequence originLinkedContent, CharSequence text,
                                                    List<String> link_labels,
                                                    List<LinkMatch> matches,
                                                    LinkSpanFactory factory) {
        SpanTextBuilder linkedText;
        if (originLinkedContent != null) {
            linkedText = new SpanTextBuilder(originLinkedContent);
        } else {
            linkedText = new SpanTextBuilder();
        }
        // Splices the text around the matches: the part before the first match, then each link
        // followed by the text up to the next match, and after the last link the tail. For
        // example, "a U1 b U2 c" becomes "a ", link 1, " b ", link 2, " c".
        if (link_labels.size() > 0) {  //文本含有链接
            if (link_labels.size() == 1) {
                linkedText.append(text.toString().substring(0, matches.get(0).start));
                appendLink(linkedText, link_labels.get(0), matches.get(0), factory);
                linkedText.append(text.toString().substring(matches.get(0).end));
            } else {
                for (int i = 0; i < link_labels.size(); i++) {
                    if (i == 0)
                        linkedText.append(text.toString().substring(0, matches.get(i).start));

                    if (i == link_labels.size() - 1) {
                        appendLink(linkedText, link_labels.get(i), matches.get(i), factory);
                        linkedText.append(text.toString().substring(matches.get(i).end));
                    }
                    if (i != link_labels.size() - 1) {
                        appendLink(linkedText, link_labels.get(i), matches.get(i), factory);
                        linkedText.append(text.toString().substring(matches.get(i).end, matches.get(i + 1).start));
                    }
                }
            }
        } else {
            // With no URL found, the searched text is appended unchanged after any kept prefix.
            linkedText.append(text);
        }
        return linkedText;
    }

    private static void appendLink(SpanTextBuilder linkedText,
                                   String label,
                                   LinkMatch match,
                                   LinkSpanFactory factory) {
        // Three spaces with the icon span on the middle one only, leaving a space on each side of
        // the icon.
        SpannableString spannableString = new SpannableString("   ");
        Drawable linkDraw = Globals.getApplication().getResources().getDrawable(R.drawable.wdb_follow_icon_link_blue);
        // ImageSpan sizes itself from the drawable's bounds, so they are set to the intrinsic size
        // first.
        linkDraw.setBounds(0, 0, linkDraw.getIntrinsicWidth(), linkDraw.getIntrinsicHeight());
        spannableString.setSpan(new ImageSpan(linkDraw, ImageSpan.ALIGN_BASELINE) {
            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                // The baseline case, which this span always uses, moves the canvas so the
                // drawable's bottom edge sits on baseline y. It restores the canvas afterwards so
                // later drawing is not shifted.
                if (mVerticalAlignment != ALIGN_BASELINE) {
                    super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                } else {
                    Drawable drawable = getDrawable();
                    canvas.save();
                    canvas.translate(x, y - drawable.getBounds().bottom);
                    drawable.draw(canvas);
                    canvas.restore();
                }
            }
        }, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkedText.append(spannableString);
        // The clickable span covers only the label text, not the icon.
        ClickableSpan span = factory == null ? new LinkSpan(match.url, Color.parseColor("#4A90E2")) : factory.createSpan(match.url);
        linkedText.appendSpan(label, span, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    static class LinkSpan extends ClickableSpan {
        private final String url;
        private final int color;

        public LinkSpan(String url, int color) {
            this.url = url;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            // Opens the stored URL through Nav from the application context, not from the clicked
            // view's context.
            Nav.from(AppUtil.getAppContext()).toUri(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            // Applies the given color and drops the underline the base class draws.
            ds.setUnderlineText(false);
        }
    }

    public interface LinkSpanFactory {
        ClickableSpan createSpan(String url);
    }

    static class LinkMatch {
        public int start;
        public int end;
        public String url;
    }

    /**
     * A spannable builder whose append methods ignore null or empty text and return the builder
     * itself for chaining.
     */
    static class SpanTextBuilder extends SpannableStringBuilder {

        public SpanTextBuilder() {
            super("");
        }

        public SpanTextBuilder(CharSequence text) {
            super(text, 0, text.length());
        }

        public SpanTextBuilder(CharSequence text, int start, int end) {
            super(text, start, end);
        }

        @Override
        public SpanTextBuilder append(CharSequence text) {
            if (TextUtils.isEmpty(text))
                return this;
            int start = length();
            return (SpanTextBuilder) replace(start, start, text, 0, text.length());
        }

        @Override
        public SpannableStringBuilder append(CharSequence text, Object what, int flags) {
            return appendSpan(text, what, flags);
        }

        public SpanTextBuilder appendSpan(CharSequence text, Object what, int flags) {
            if (TextUtils.isEmpty(text))
                return this;
            int start = length();
            append(text);
            // The span covers exactly the characters just appended; empty text gets no span.
            setSpan(what, start, length(), flags);
            return this;
        }
    }
}
