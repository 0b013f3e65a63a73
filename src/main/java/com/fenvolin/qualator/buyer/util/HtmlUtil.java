package com.fenvolin.qualator.buyer.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/**
 * Styled text for prices, scores and descriptions: coloured and enlarged ranges, and plain text turned
 * into simple HTML.
 */
public class HtmlUtil {

    private HtmlUtil() {
    }

    private static int color(int colorRes) {
        return AppUtil.getAppContext().getResources().getColor(colorRes);
    }

    private static int clampStart(CharSequence text, int start) {
        return Math.max(0, Math.min(start, text.length()));
    }

    /** Colours the first number in the text (such as the score in "技术 4.9"). */
    public static CharSequence highlight(String text, int colorRes) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        int start = -1;
        int end = text.length();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean numeric = Character.isDigit(c) || (c == '.' && start >= 0);
            if (start < 0 && Character.isDigit(c)) {
                start = i;
            } else if (start >= 0 && !numeric) {
                end = i;
                break;
            }
        }
        if (start < 0) {
            return text;
        }
        return colorRange(text, start, end, colorRes);
    }

    /** Colours the text from start to its end; a start outside the text (such as -1) colours nothing. */
    public static CharSequence highlight(String text, int start, int colorRes) {
        return colorSpan(text, start, colorRes);
    }

    public static CharSequence colorSpan(String text, int start, int colorRes) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (start < 0 || start >= text.length()) {
            return text;
        }
        return colorRange(text, start, text.length(), colorRes);
    }

    /** Colours and scales the range [start, end) of the text. */
    public static CharSequence styleSpan(CharSequence text, int start, int end, float scale, int colorRes) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        int from = clampStart(text, start);
        int to = Math.max(from, Math.min(end, text.length()));
        SpannableString span = new SpannableString(text);
        span.setSpan(new RelativeSizeSpan(scale), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(color(colorRes)), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static CharSequence spanSizeAndColor(CharSequence text, int start, int end, float scale, int colorRes) {
        return styleSpan(text, start, end, scale, colorRes);
    }

    private static CharSequence colorRange(String text, int start, int end, int colorRes) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color(colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** Plain text as HTML: markup characters escaped, line breaks kept. */
    public static String toHtml(String text) {
        if (text == null) {
            return "";
        }
        return TextUtils.htmlEncode(text).replace("\r\n", "<br/>").replace("\n", "<br/>");
    }
}
