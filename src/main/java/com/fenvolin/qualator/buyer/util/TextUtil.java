/*
 * Builds styled CharSequence values for TextViews and runs small string checks. The number helpers
 * scan text with a pattern for non-negative numbers and span each match, pulling in a minus sign
 * just before it. The substring helpers span a caller-given range, and each overload without an
 * end index delegates with the string's length as the end. A styling failure is swallowed and the
 * caller gets the plain string back, while empty input to any span helper yields "". The rest
 * covers phone-number shape, HTML stripping, width-weighted truncation, joining and emoji
 * detection.
 */
package com.fenvolin.qualator.buyer.util;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
    /**
     * Digits, then any number of ",digits" groups, then an optional ".digits" part; in "1,200.50元"
     * the match is "1,200.50". It has no sign, so callers widen spans by hand.
     */
    private static final String REGULAR_NONNEGATIVE_FLOAT = "([0-9]+)(,[0-9]+)*(\\.[0-9]+)?";  //非负浮点数(正浮点数 + 0)

    /**
     *
     * @param orgin 原来的文本
     * @param scale 放大比例
     * @return
     *
     * @Example  如
     *
     * 888888元8888.88，或者888888元，都会取出888888将其放大并返回
     *
     */
    public static CharSequence enlargeNumber(String orgin, float scale) {
        // Starts as the original string so that if span setting throws, the unstyled text is
        // returned.
        CharSequence text = orgin;

        if (TextUtils.isEmpty(orgin)){
            text = "";
        }else{
            SpannableString s = new SpannableString(orgin);

            try{
                Pattern p = Pattern.compile(REGULAR_NONNEGATIVE_FLOAT);
                Matcher m = p.matcher(orgin);
                // Every match gets its own span: in "-3元8.5" both "-3" and "8.5" are enlarged. end
                // comes from the match before start is moved back over the '-'.
                while (m.find()){
                    int start = m.start();
                    int end = start + m.group().length();
                    if (start > 0 && orgin.charAt(start-1) == '-') start = start - 1;
                    // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of the range take the
                    // span, but not text inserted at its start.
                    s.setSpan(new RelativeSizeSpan(scale),start,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                text = s;
            }catch (Exception e){}
        }

        return text;
    }

    public static CharSequence colorNumber(String orgin, int color) {
        CharSequence text = orgin;

        if (TextUtils.isEmpty(orgin)){
            text = "";
        }else{
            SpannableString s = new SpannableString(orgin);

            try{
                Pattern p = Pattern.compile(REGULAR_NONNEGATIVE_FLOAT);
                Matcher m = p.matcher(orgin);
                while (m.find()){
                    int start = m.start();
                    int end = start + m.group().length();
                    if (start > 0 && orgin.charAt(start-1) == '-') start = start - 1;
                    // color is a color resource id resolved through the app context, not an ARGB
                    // value. If resolving throws partway through the loop, text is never
                    // reassigned and the unstyled string is returned.
                    s.setSpan(new ForegroundColorSpan(AppUtil.getAppContext().getResources().getColor(color)),start,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                text = s;
            }catch (Exception e){}
        }

        return text;
    }

    /**
     *
     * @param orgin 原来的文本
     * @param scale 放大比例
     * @param color 颜色值
     * @return
     *
     * @Example  如
     *
     * 888888元8888.88，或者888888元，都会取出888888将其放大并返回
     *
     */
    public static CharSequence colorAndScaleNumber(String orgin, int color, float scale) {
        CharSequence text = orgin;

        if (TextUtils.isEmpty(orgin)){
            text = "";
        }else{
            SpannableString s = new SpannableString(orgin);

            try{
                Pattern p = Pattern.compile(REGULAR_NONNEGATIVE_FLOAT);
                Matcher m = p.matcher(orgin);
                while (m.find()){
                    int start = m.start();
                    int end = start + m.group().length();
                    if (start > 0 && orgin.charAt(start-1) == '-') start = start - 1;
                    // Color and size spans are set over the same range for each match.
                    s.setSpan(new ForegroundColorSpan(AppUtil.getAppContext().getResources().getColor(color)),start,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    s.setSpan(new RelativeSizeSpan(scale),start,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                text = s;
            }catch (Exception e){}
        }

        return text;
    }

    /**
     *
     * @param originStr
     * @param fromIndex
     * @param color
     * @return
     *
     * 使得子字符串改变颜色 其中[fromIndex, originStr.length()]为区间
     */
    public static CharSequence colorSubString(String originStr, int fromIndex, int color){
        // Empty input returns "" directly; otherwise the range runs to the end of the string.
        CharSequence text = "";

        if (!TextUtils.isEmpty(originStr)){
            text = colorSubString(originStr, fromIndex, originStr.length(), color);
        }

        return text;
    }

    /**
     *
     * @param originStr
     * @param fromIndex
     * @param toIndex
     * @param color
     * @return
     *
     * 使得子字符串改变颜色 其中[fromIndex, toIndex]为区间
     */
    public static CharSequence colorSubString(String originStr, int fromIndex, int toIndex, int color){
        CharSequence text = originStr;

        if (TextUtils.isEmpty(originStr)){
            text = "";
        }else{
            SpannableString s = new SpannableString(originStr);
            try{
                // setSpan throws when fromIndex is greater than toIndex or either index lies
                // outside the string; the catch prints the trace and the unstyled string is
                // returned.
                s.setSpan(new ForegroundColorSpan(AppUtil.getAppContext().getResources().getColor(color)),fromIndex, toIndex,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                text = s;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return text;
    }

    /**
     *
     * @param originStr
     * @param fromIndex
     * @param scale
     * @return
     *
     * 使得子字符串改变尺寸 其中[fromIndex,originStr.length()]为区间
     */
    public static CharSequence scaleSubString(String originStr, int fromIndex, float scale){
        CharSequence text = "";

        if (!TextUtils.isEmpty(originStr)){
            text = scaleSubString(originStr, fromIndex, originStr.length(), scale);
        }

        return text;
    }

    /**
     *
     * @param originStr
     * @param scale
     * @return
     *
     * 使得子字符串改变尺寸 其中[fromIndex,toIndex]为区间
     */
    public static CharSequence scaleSubString(String originStr, int fromIndex, int toIndex, float scale){
        CharSequence text = originStr;

        if (TextUtils.isEmpty(originStr)){
            text = "";
        }else{
            SpannableString s = new SpannableString(originStr);
            try{
                s.setSpan(new RelativeSizeSpan(scale),fromIndex,toIndex,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                text = s;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return text;
    }

    /**
     *
     * @param originStr
     * @param fromIndex
     * @param scale
     * @return
     *
     * 使得子字符串改变颜色和尺寸 其中[fromIndex,originStr.length()]为区间
     */
    public static CharSequence colorAndScaleSubString(String originStr, int fromIndex, float scale, int color){
        CharSequence text = "";

        if (!TextUtils.isEmpty(originStr)){
            text = colorAndScaleSubString(originStr, fromIndex, originStr.length(), scale, color);
        }

        return text;
    }

    /**
     *
     * @param originStr
     * @param scale
     * @return
     *
     * 使得子字符串改变颜色和尺寸 其中[fromIndex,toIndex]为区间
     */
    public static CharSequence colorAndScaleSubString(String originStr, int fromIndex, int toIndex, float scale, int color){
        CharSequence text = originStr;

        if (TextUtils.isEmpty(originStr)){
            text = "";
        }else{
            SpannableString s = new SpannableString(originStr);
            try{
                s.setSpan(new RelativeSizeSpan(scale),fromIndex,toIndex,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                s.setSpan(new ForegroundColorSpan(AppUtil.getAppContext().getResources().getColor(color)),fromIndex,toIndex,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                text = s;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return text;
    }

    public static CharSequence colorAndScaleAndBoldSubString(String originStr, int fromIndex, int toIndex, float scale, int color){
        CharSequence text = originStr;

        if (TextUtils.isEmpty(originStr)){
            text = "";
        }else{
            SpannableString s = new SpannableString(originStr);
            try{
                s.setSpan(new RelativeSizeSpan(scale),fromIndex,toIndex,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                s.setSpan(new ForegroundColorSpan(AppUtil.getAppContext().getResources().getColor(color)),fromIndex,toIndex,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // Adds bold on top of the size and color spans over the same range.
                s.setSpan(new StyleSpan(Typeface.BOLD),fromIndex,toIndex,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                text = s;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return text;
    }

    /**
     *
     * @param number
     * @return
     *
     * 判断字符串是不是手机号
     *
     */
    public static boolean isPhoneNumber(String number){
        // Accepts exactly 11 characters that are all digits and begin with '1';
        // TextUtils.isDigitsOnly counts any Unicode digit.
        return !TextUtils.isEmpty(number) && number.length() == 11 && TextUtils.isDigitsOnly(number) && number.charAt(0) == '1';
    }

    /**
     * Removes script and style blocks together with their contents before stripping the remaining
     * tags, so code and CSS do not survive as plain text. A null source throws inside the try, and
     * "" is returned.
     */
    public static String filterHtmlText(String source) {
        String value = "";
        try{
            String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; // 定义script的正则表达式

            String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; // 定义style的正则表达式

            String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式

            Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);

            Matcher m_script = p_script.matcher(source);

            source = m_script.replaceAll(""); // 过滤script标签

            Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);

            Matcher m_style = p_style.matcher(source);

            source = m_style.replaceAll(""); // 过滤style标签

            Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);

            Matcher m_html = p_html.matcher(source);

            source = m_html.replaceAll(""); // 过滤html标签

            p_html.matcher(source);

            source = source.replaceAll(" ", " ");

            value = source;
        }catch (Exception e){}

        return value;

    }

    /**
     *
     * @param delimiter
     * @return
     *
     * 移除空格以及换行
     */
    public static String filterFormatText(String delimiter){
        // The \s* alternative matches every whitespace run, including newlines, so all whitespace
        // is removed; null yields "".
        return delimiter != null ? Pattern.compile("\\s*|\t|\r").matcher(delimiter).replaceAll("") : "";
    }

    /**
     * Width in pixels of text drawn with the view's current paint, so it follows that view's font
     * and size.
     */
    public static float getTextViewLength(TextView textView, String text) {
        TextPaint paint = textView.getPaint();
        float textLength = paint.measureText(text);
        Log.i("tag_size", "textLength:" + textLength);
        return textLength;
    }

    /**
     * Counts each char outside 0x00-0xff as 2 and the rest as 1, stopping once the count exceeds
     * limit. For example, "ab中文" with limit 3 counts 1, 2, then 4 at index 2 and returns
     * substring(0,2) = "ab". "abcd" with limit 3 gives "abc", "abc" comes back whole, and a null
     * content throws.
     */
    public static String getLimitWithChinese(String content, int limit) {
        String tmp = "";
        String pattern = "[^\\x00-\\xff]";
        int icount = 0;
        int j = 0;
        for (int i = 0; i < content.length(); i++) {
            if (icount <= limit) {
                String value = Character.valueOf(content.charAt(i)).toString();
                if (value.matches(pattern)) {
                    icount++;
                    icount++;
                } else {
                    icount++;
                }
                j = i;
            } else {
                break;
            }
        }
        if (icount > limit) {
            tmp = content.substring(0, j);
        } else {
            tmp = content;
        }
        return tmp;
    }

    /**
     * Puts dot between elements, so ["a","b","c"] with "," gives "a,b,c". A null or empty list or
     * an empty separator returns null, not "".
     */
    public static String getLinkStringWithChar(List<String> list, String dot) {
        String result = null;
        if (list != null && list.size() != 0 && !TextUtils.isEmpty(dot)) {
            StringBuilder sb = new StringBuilder().append(list.get(0));
            for (int i = 1; i < list.size(); i++) {
                sb.append(dot).append(list.get(i));
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * GBK stores each Chinese character in 2 bytes and ASCII in 1, so half the byte count rounded
     * half up gives a length in Chinese-character units: "中a" is 3 bytes, 1.5, so 2. On any
     * exception, null text included, byteCount stays 0 and the result is 0.
     */
    public static int getCNLength(String text) {
        int byteCount = 0;
        try {
            byteCount = text.getBytes("GBK").length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) (byteCount / 2.0f + 0.5); // so that 3.5 = 4, 4.5 = 5
    }

    /**
     * Each character is tested with the one after it; the last one is tested with 0 as trailing.
     */
    public static boolean containsEmoji(String source) {
        // A null source throws here; the loop stops at the first hit.
        int len = source.length();
        boolean isEmoji = false;
        for (int i = 0; i < len; i++) {
            isEmoji = isEmoji(source.charAt(i), i + 1 < len ? source.charAt(i+1) : 0);
            if (isEmoji) {
                break;
            }
        }
        return isEmoji;
    }

    public static boolean isEmoji(char leading, char trailing) {
        // Check if this looks like a pair combination, exit early if not
        if (Character.isHighSurrogate(leading)) {
            // toCodePoint joins the pair without checking that trailing is a low surrogate, and
            // containsEmoji passes 0 when a high surrogate comes last. Pairs outside the range
            // tested here return false.
            int codePoint = Character.toCodePoint(leading, trailing);
            if(0x1D000 <= codePoint && codePoint <= 0x1F77F){
                return true;
            }
        } else if((0x2100 <= leading && leading <= 0x27ff) && (leading != 0x263b) || (0x2B05 <= leading && leading <= 0x2b07) || (0x2934 <= leading && leading <= 0x2935)
                || (0x3297 <= leading && leading <= 0x3299) || leading == 0xa9 || leading == 0xae || leading == 0x303d
                || leading == 0x3030 || leading == 0x2b55 || leading == 0x2b1c || leading == 0x2b1b
                || leading == 0x2b50 || leading == 0x231a){
            return true;
        }
        return false;
    }

    /**
     * Cuts to start chars plus "...". If the char before the cut and the one at it pass isEmoji,
     * one more char is kept so the pair is not split. A string no longer than start comes back
     * unchanged, and start must be at least 1 when the string is longer.
     */
    public static String subStringWithEmoji(String st, int start) {
        if (TextUtils.isEmpty(st)) {
            return "";
        }
        if (st.length() >= start) {
            if (st.length() > start) {
                boolean isEmoji = isEmoji(st.charAt(start - 1), st.charAt(start));
                st = isEmoji ? st.substring(0, start + 1) + "..." : st.substring(0, start) + "...";
            }
        }
        return st;
    }
}
