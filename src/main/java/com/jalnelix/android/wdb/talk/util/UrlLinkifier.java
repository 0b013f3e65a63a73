/*
 * Rebuilds text so that each trusted http, https, ftp or file URL in it becomes a link icon plus a
 * clickable span. linkify calls buildSpannable, which keeps any stretch already carrying
 * ClickableSpans as an untouched prefix and regex-scans the rest. Matches are filtered through
 * WDUrlCheck.isTrustUrl and handed to assemble. assemble appends the prefix, then alternates gap
 * text with appendLink output, and LinkSpannableBuilder's append skips empty pieces, so
 * zero-length gaps add nothing. A LinkSpanFactory, when given, supplies both the link spans and
 * the spans laid over the gap text; without one, UrlClickSpan is used and gaps stay unstyled.
 */
package com.jalnelix.android.wdb.talk.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.qualator.lib.webview.util.WDUrlCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主要是为了根据文案中的url生成Span
 * 1、会判断文案中已经存在的span
 */
public class UrlLinkifier {
    private static final String URL_PATTERN = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";

    /**
     * 使用默认的LinkSpanFactory
     */
    public static CharSequence linkify(CharSequence text, String link){
        // With a null factory, links get UrlClickSpan and no default spans are laid on plain text.
        return linkify(text, link, null);
    }

    /**
     * 生成带有Span的文案
     * @param text  文案
     * @param link  link
     * @param linkSpanFactory 生成Span的Factory
     * @return  返回创建的可点击的文案
     */
    public static CharSequence linkify(CharSequence text, String link, LinkSpanFactory linkSpanFactory){
        LinkSpannableBuilder spannable = buildSpannable(text,link, linkSpanFactory);
        // Falls back to the input when the build returned null or produced nothing, as for empty
        // input.
        if (TextUtils.isEmpty(spannable)) return text;
        return spannable;
    }


    private static LinkSpannableBuilder buildSpannable(CharSequence text, String link, LinkSpanFactory linkSpanFactory) {
        List<UrlMatch> matches = new ArrayList<>();//匹配的UrlMatch列表
        List<String> links = new ArrayList<>();//匹配的link列表
        if (TextUtils.isEmpty(text)) {
            // An empty string keeps the length and getSpans calls below from failing on null.
            text = "";
        }
        LinkSpannableBuilder spannable = new LinkSpannableBuilder(text);//带Spannable的builder
        // Only ClickableSpans count as already linked; if there are none, the whole text is
        // scanned.
        ClickableSpan[] spans = spannable.getSpans(0, text.length(), ClickableSpan.class);//获取Spannable中的Span

        CharSequence prefixText = null;//前缀
        try {
            if (spans.length > 0) {
                // start begins at 0 and min never raises it, so the prefix always begins at the
                // text start, while end becomes the furthest span end: spans at 3–8 and 12–15 in
                // 20 characters give prefix 0–15 and a 5-character suffix to scan.
                int start = 0, end = 0;
                for (int i = 0; i < spans.length; i++) {
                    //获取所有的span的最小start位置作为prefixText的开始位置
                    start = Math.min(start, spannable.getSpanStart(spans[i]));
                    //获取所有的span的最大end位置作为prefixText的结束位置
                    end = Math.max(end, spannable.getSpanEnd(spans[i]));
                }
                //后缀字符串
                CharSequence suffixText = text.subSequence(end, text.length());
                //前缀字符串
                prefixText = text.subSequence(start, end);
                // From here on, match offsets are relative to the suffix, not the original text.
                text = suffixText;
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }


        //用正则表达式进行url匹配
        Pattern urlPattern = Pattern.compile(URL_PATTERN);
        Matcher matcher = urlPattern.matcher(text);
        while (matcher.find()) {
            UrlMatch match = new UrlMatch();
            match.start = matcher.start();
            match.end = matcher.end();
            match.url = matcher.group();
            // Untrusted URLs are skipped before being recorded, so links and matches stay
            // index-aligned, and the URL stays in the output as plain gap text.
            if(!WDUrlCheck.isTrustUrl(match.url)){
                continue;
            }
            // An empty link shows each URL's own text; a non-empty link is shown in place of every
            // URL, while clicks still go to the matched URL.
            if (TextUtils.isEmpty(link)) {
                links.add(matcher.group());
            } else {
                links.add(link);
            }
            matches.add(match);
        }

        return assemble(prefixText, text, links, matches, linkSpanFactory);
    }

    private static String extractOrigin(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                return "";
            }
            return scheme + "://" + host;
        }
        return "";
    }

    private static LinkSpannableBuilder assemble(CharSequence prefixText, CharSequence words, List<String> links, List<UrlMatch> matches, LinkSpanFactory linkSpanFactory) {
        LinkSpannableBuilder resultText;
        // The prefix is copied with its spans, so existing links survive unchanged at the front.
        if (prefixText != null) {
            //append Spannable
            resultText = new LinkSpannableBuilder(prefixText);
        } else {
            //append empty string
            resultText = new LinkSpannableBuilder();
        }

        if (links.size() > 0) {
            if (links.size() == 1) {
                int headStart = resultText.length();
                // toString drops any spans inside words, whereas the no-link branch appends words
                // with its spans.
                resultText.append(words.toString().substring(0, matches.get(0).start));
                if (linkSpanFactory != null) {
                    // INCLUSIVE_EXCLUSIVE lets this span be zero-length when the head is empty;
                    // SpannableStringBuilder rejects a zero-length EXCLUSIVE_EXCLUSIVE span.
                    resultText.setSpan(linkSpanFactory.createDefaultSpan(), headStart, resultText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                appendLink(resultText, links.get(0),matches.get(0),linkSpanFactory);
                int tailStart = resultText.length();
                resultText.append(words.toString().substring(matches.get(0).end));
                if (linkSpanFactory != null) {
                    resultText.setSpan(linkSpanFactory.createDefaultSpan(), tailStart, resultText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } else {
                int start, end;
                // Each pass appends a link and the gap to the next match, the first pass also adds
                // the head and the last the tail: "a URL1 b URL2 c" yields "a ", link1, " b ",
                // link2, " c".
                for (int i = 0; i < links.size(); i++) {
                    if (i == 0) {
                        String inText = words.toString().substring(0, matches.get(i).start);
                        start = resultText.length();
                        resultText.append(inText);
                        end = resultText.length();
                        if (linkSpanFactory != null) {
                            resultText.setSpan(linkSpanFactory.createDefaultSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }

                    if (i == links.size() - 1) {
                        appendLink(resultText,links.get(i),matches.get(i),linkSpanFactory);
                        String inText = words.toString().substring(matches.get(i).end);
                        start = resultText.length();
                        resultText.append(inText);
                        end = resultText.length();
                        if (linkSpanFactory != null) {
                            resultText.setSpan(linkSpanFactory.createDefaultSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }

                    // Exclusive with the branch above, so each link is appended once.
                    if (i != links.size() - 1) {
                        appendLink(resultText,links.get(i),matches.get(i),linkSpanFactory);
                        String inText = words.toString().substring(matches.get(i).end, matches.get(i + 1).start);
                        start = resultText.length();
                        resultText.append(inText);
                        end = resultText.length();
                        if (linkSpanFactory != null) {
                            resultText.setSpan(linkSpanFactory.createDefaultSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        } else {
            resultText.append(words);
            if (linkSpanFactory != null) {
                // Starting at 0 means this default span also covers the copied prefix.
                resultText.setSpan(linkSpanFactory.createDefaultSpan(), 0, resultText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return resultText;
    }

    private static void appendLink(LinkSpannableBuilder resultText, String link, UrlMatch urlMatch, LinkSpanFactory linkSpanFactory){
        // A single space holds the place of the icon; the ImageSpan draws the drawable over it.
        SpannableString spannableString = new SpannableString(" ");
        Drawable linkDrawable = Globals.getApplication().getResources().getDrawable(R.drawable.wdb_talk_ic_link_blue);
        // Bounds are set to the intrinsic size, which getSize then reports as the icon width.
        linkDrawable.setBounds(0,0,linkDrawable.getIntrinsicWidth(),linkDrawable.getIntrinsicHeight());
        spannableString.setSpan(new ImageSpan(linkDrawable,ImageSpan.ALIGN_BASELINE){
            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                Drawable drawable = getDrawable();
                canvas.save();
                // Centres the icon in the line box: top 0, bottom 60 and a 40-pixel icon give
                // transY = (60 - 0 - 40) / 2 + 0 = 10.
                int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
                canvas.translate(x, transY);
                drawable.draw(canvas);
                canvas.restore();

            }

            @Override
            public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                Drawable drawable = getDrawable();
                Rect rect = drawable.getBounds();

                if (fm != null) {
                    Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                    // 计算单行文字的高度，并根据原ImageSpan文字与图片的总高度对齐算法来计算
                    int fontHeight = fmPaint.bottom - fmPaint.top;
                    int drHeight = rect.bottom - rect.top;
                    int top = drHeight / 2 - fontHeight / 4;
                    int bottom = drHeight / 2 + fontHeight / 4;

                    fm.ascent = -bottom;
                    fm.top = -bottom;
                    fm.bottom = top;
                    fm.descent = top;
                }
                return rect.right;
            }
        },0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        resultText.append(spannableString);
        // The link text follows the icon; its span comes from the factory or is a UrlClickSpan
        // coloured #4A90E2, and in both cases it targets the matched URL rather than link.
        resultText.appendSpan(link, linkSpanFactory == null ? new UrlClickSpan(urlMatch.url, Color.parseColor("#4A90E2")) : linkSpanFactory.createSpan(urlMatch.url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Offsets index the scanned text, the suffix when a prefix was split off, with end exclusive
     * as Matcher reports it.
     */
    static class UrlMatch {
        public int start;
        public int end;
        public String url;
    }

    /**
     * append时忽略空文本，并可在追加文本的同时添加Span
     */
    static class LinkSpannableBuilder extends SpannableStringBuilder {
        public LinkSpannableBuilder() {
            super("");
        }

        public LinkSpannableBuilder(CharSequence text) {
            super(text, 0, text.length());
        }

        public LinkSpannableBuilder(CharSequence text, int start, int end) {
            super(text, start, end);
        }

        /**
         * 只是向原文尾部插入字符串
         * @param text  需要插入的字符串
         * @return  返回Builder本身
         */
        @Override
        public LinkSpannableBuilder append(CharSequence text) {
            if (TextUtils.isEmpty(text)) {
                return this;
            }
            int start = length();
            // replace returns this builder and carries over the spans of a Spanned argument, so
            // the cast holds and appended spans are kept.
            return (LinkSpannableBuilder) replace(start, start, text, 0, text.length());
        }

        @Override
        public SpannableStringBuilder append(CharSequence text, Object what, int flags) {
            // Sends the framework's three-argument append through appendSpan, so it too ignores
            // empty text.
            return appendSpan(text, what, flags);
        }

        /**
         * 向原文尾部插入字符串并且对插入的字符创添加Span
         * @param text  插入的字符串
         * @param what  构成span必要的Object
         * @param flags 插入的标记
         * @return  返回Builder本身
         */
        public LinkSpannableBuilder appendSpan(CharSequence text, Object what, int flags) {
            if (TextUtils.isEmpty(text)) {
                return this;
            }
            int start = length();
            append(text);

            // The span covers exactly the just-appended range, from the old length to the new one.
            this.setSpan(what, start, length(), flags);
            return this;
        }
    }

    /**
     * 给URL链接定的Span
     */
    static class UrlClickSpan extends ClickableSpan {
        private String url;
        private int color;

        public UrlClickSpan(String url, int color) {
            this.url = url;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            Nav.from(AppUtil.getAppContext()).toUri(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            // Keeps the base link styling but overrides the colour and removes the underline.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Span工厂
     */
    public interface LinkSpanFactory {
        /**
         * createDefaultSpan is called once per plain-text piece; since setSpan moves an object
         * that is already attached, returning one shared instance would leave it only on the last
         * piece.
         */
        ClickableSpan createSpan(String url);

        ClickableSpan createDefaultSpan();
    }
}
