/*
 * Formats a price as a "¥" sign followed by the text NumberParser.parseDivision gives for price
 * over 100.0. The two spannable methods set an absolute size in dip over the sign, chars 0 to 1,
 * and over the number, chars 1 to length + 1: 12 dip, or a size given by the caller.
 * formatPriceString builds the same text but returns it as a plain String.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

import com.jalnelix.android.wdb.business.tool.NumberParser;

/**
 * @Desc 价格格式化类
 */

public class PriceFormatter {

    public static SpannableStringBuilder formatPriceSpannable(long price) {
        String tmp = NumberParser.parseDivision(price, 100.0);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("¥");
        ssb.append(tmp);
        ssb.setSpan(new AbsoluteSizeSpan(12, true), 0, 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The end is the number's length plus one for the sign: "12.50" is covered by chars 1 to
        // 6.
        ssb.setSpan(new AbsoluteSizeSpan(12, true), 1, tmp.length() + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Same as formatPriceSpannable with the caller's size in dip instead of 12.
     */
    public static SpannableStringBuilder formatPriceSpannableWithSize(long price,int size) {
        String tmp = NumberParser.parseDivision(price, 100.0);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("¥");
        ssb.append(tmp);
        ssb.setSpan(new AbsoluteSizeSpan(size, true), 0, 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(size, true), 1, tmp.length() + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public static String formatPriceString(long price) {
        String tmp = NumberParser.parseDivision(price, 100.0);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("¥");
        ssb.append(tmp);
        ssb.setSpan(new AbsoluteSizeSpan(12, true), 0, 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(12, true), 1, tmp.length() + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // toString keeps only the characters, so the spans set above are not part of the result.
        return ssb.toString();
    }
}
