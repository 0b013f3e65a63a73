/*
 * Wraps strings in SpannableString with size, color and bold spans, either over every number the
 * shared regex finds or over a given index range, plus plain-text helpers for phone checks, HTML
 * and whitespace stripping, width measurement, byte-weighted and emoji-aware truncation, joining,
 * and emoji detection. Colors are resource ids resolved through Globals.getApplication() on each
 * call, so the application object must exist before any coloring method runs. Every span method
 * returns "" for null or empty input and falls back to the plain string when setting a span
 * throws. containsEmoji and subStringWithEmoji both rely on isEmoji examining a char together with
 * the one after it.
 */
package com.jalnelix.android.wdb.business.tool;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.TextView;

import com.fenvolin.Globals;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
    /**
     * 非负浮点数正则表达式
     * [0-9]+\.?[0-9]*或[0-9]+ ([0-9]+(.[0-9]+)?)
     */
    private final static String REGULAR_NONNEGATIVE_FLOAT = "([0-9]+)(,[0-9]+)*(\\.[0-9]+)?";

    /**
     * 大些数字
     *
     * @param str   字符串
     * @param scale 相对大小  <br/> 如 scale = 1.5 数字放大1.5倍
     * @return 富文本
     */
    public static CharSequence enlargeNumber(String str, float scale) {
        // Starts as the plain input and is only replaced after every span is set, so any exception
        // in the try leaves unstyled text as the result.
        CharSequence result = str;
        if (TextUtils.isEmpty(str)) {
            result = "";
        } else {
            SpannableString spannableString = new SpannableString(str);
            try {
                Pattern pattern = Pattern.compile(REGULAR_NONNEGATIVE_FLOAT);
                Matcher matcher = pattern.matcher(str);
                while (matcher.find()) {
                    int matchStart = matcher.start();
                    // Equal to matcher.end(); in "¥1,299.00" the match runs from index 1 up to 9.
                    int matchEnd = matchStart + matcher.group().length();
                    // 处理价格前面带-(负号)问题
                    if (matchStart > 0 && str.charAt(matchStart - 1) == '-') {
                        matchStart--;
                    }
                    // The exclusive-inclusive flag only concerns later insertions into mutable
                    // text; on this immutable copy the span simply covers matchStart up to
                    // matchEnd.
                    spannableString.setSpan(new RelativeSizeSpan(scale), matchStart, matchEnd,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                result = spannableString;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 着色数字
     *
     * @param str    字符串
     * @param colorId 色值
     * @return 富文本
     */
    public static CharSequence colorNumber(String str, int colorId) {
        // colorId is a color resource id, looked up once per match; an unknown id throws, and the
        // catch leaves the uncolored string as the result.
        CharSequence result = str;
        if (TextUtils.isEmpty(str)) {
            result = "";
        } else {
            SpannableString spannableString = new SpannableString(str);
            try {
                Pattern pattern = Pattern.compile(REGULAR_NONNEGATIVE_FLOAT);
                Matcher matcher = pattern.matcher(str);
                while (matcher.find()) {
                    int matchStart = matcher.start();
                    int matchEnd = matchStart + matcher.group().length();
                    // 处理价格前面带-(负号)问题
                    if (matchStart > 0 && str.charAt(matchStart - 1) == '-') {
                        matchStart--;
                    }
                    spannableString.setSpan(
                            new ForegroundColorSpan(Globals.getApplication().getResources()
                                    .getColor(colorId)), matchStart, matchEnd,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                result = spannableString;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 着色同时放大数字
     *
     * @param str   字符串
     * @param color 色值
     * @param scale 相对大小  <br/> 如 scale = 1.5 数字放大1.5倍
     * @return 富文本
     */
    public static CharSequence colorAndScaleNumber(String str, int color, float scale) {
        // Sets a color span and then a size span over each number, so both styles share the same
        // minus-widened range; a failure partway still returns the plain string.
        CharSequence result = str;
        if (TextUtils.isEmpty(str)) {
            result = "";
        } else {
            SpannableString spannableString = new SpannableString(str);
            try {
                Pattern pattern = Pattern.compile(REGULAR_NONNEGATIVE_FLOAT);
                Matcher matcher = pattern.matcher(str);
                while (matcher.find()) {
                    int matchStart = matcher.start();
                    int matchEnd = matchStart + matcher.group().length();
                    // 处理价格前面带-(负号)问题
                    if (matchStart > 0 && str.charAt(matchStart - 1) == '-') {
                        matchStart--;
                    }
                    spannableString.setSpan(
                            new ForegroundColorSpan(Globals.getApplication().getResources()
                                    .getColor(color)), matchStart, matchEnd,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new RelativeSizeSpan(scale), matchStart, matchEnd,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                result = spannableString;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 着色子串
     *
     * @param str   字符串
     * @param start 开始下标
     * @param color 色值
     * @return 富文本
     */
    public static CharSequence colorSubString(String str, int start, int color) {
        // Colors from start to the end of the string by delegating to the four-argument overload
        // with end set to str.length().
        return TextUtils.isEmpty(str) ? "" : colorSubString(str, start, str.length(), color);
    }

    /**
     * 着色子串
     *
     * @param str   字符串
     * @param start 开始下标
     * @param end   结束下标
     * @param color 色值
     * @return 富文本
     */
    public static CharSequence colorSubString(String str, int start, int end, int color) {
        // start and end are char indexes with end exclusive; out-of-range or reversed indexes make
        // setSpan throw, the stack trace is printed and the unstyled string is returned.
        CharSequence result = str;
        if (TextUtils.isEmpty(str)) {
            result = "";
        } else {
            SpannableString spannableString = new SpannableString(str);
            try {
                spannableString
                        .setSpan(
                                new ForegroundColorSpan(Globals.getApplication().getResources()
                                        .getColor(color)), start, end,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                result = spannableString;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 放大子串
     *
     * @param str   字符串
     * @param start 开始下标
     * @param scale 相对大小  <br/> 如 scale = 1.5 数字放大1.5倍
     * @return 富文本
     */
    public static CharSequence scaleSubString(String str, int start, float scale) {
        // Delegates with end set to str.length(), so the span runs from start to the last char.
        return TextUtils.isEmpty(str) ? "" : scaleSubString(str, start, str.length(), scale);
    }

    /**
     * 放大子串
     *
     * @param str   字符串
     * @param start 开始下标
     * @param end   结束下标
     * @param scale 相对大小  <br/> 如 scale = 1.5 数字放大1.5倍
     * @return 富文本
     */
    public static CharSequence scaleSubString(String str, int start, int end, float scale) {
        // Same index rules and failure handling as the range form of colorSubString.
        CharSequence result = str;
        if (TextUtils.isEmpty(str)) {
            result = "";
        } else {
            SpannableString spannableString = new SpannableString(str);
            try {
                spannableString.setSpan(new RelativeSizeSpan(scale), start, end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                result = spannableString;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 着色并放大子串
     *
     * @param str   字符串
     * @param start 开始下标
     * @param scale 相对大小  <br/> 如 scale = 1.5 数字放大1.5倍
     * @param color 色值
     * @return 富文本
     */
    public static CharSequence colorAndScaleSubString(String str, int start, float scale, int color) {
        // scale comes before color in this overload and in the five-argument one it calls.
        return TextUtils.isEmpty(str) ? "" : colorAndScaleSubString(str, start, str.length(), scale, color);
    }

    /**
     * 着色并放大子串
     *
     * @param str   字符串
     * @param start 开始下标
     * @param end   结束下标
     * @param scale 相对大小  <br/> 如 scale = 1.5 数字放大1.5倍
     * @param color 色值
     * @return 富文本
     */
    public static CharSequence colorAndScaleSubString(String str, int start, int end, float scale, int color) {
        // The size span is set before the color lookup; if that lookup throws, the plain string is
        // still returned because result is assigned last.
        CharSequence result = str;
        if (TextUtils.isEmpty(str)) {
            result = "";
        } else {
            SpannableString spannableString = new SpannableString(str);
            try {
                spannableString.setSpan(new RelativeSizeSpan(scale), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Globals.getApplication().getResources().getColor(color)),
                        start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                result = spannableString;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 着色并放大并加粗子串
     *
     * @param str   字符串
     * @param start 开始下标
     * @param end   结束下标
     * @param scale 相对大小  <br/> 如 scale = 1.5 数字放大1.5倍
     * @param color 色值
     * @return 富文本
     */
    public static CharSequence colorAndScaleAndBoldSubString(String str, int start, int end, float scale, int color) {
        // Adds a bold StyleSpan as a third span on the same range; failure handling matches the
        // other range methods.
        CharSequence result = str;
        if (TextUtils.isEmpty(str)) {
            result = "";
        } else {
            SpannableString spannableString = new SpannableString(str);
            try {
                spannableString.setSpan(new RelativeSizeSpan(scale), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Globals.getApplication().getResources().getColor(color)),
                        start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                result = spannableString;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 判断是否是手机号码
     * @param phoneNumber
     * @return
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        // Eleven chars that TextUtils.isDigitsOnly accepts and that begin with '1' pass; a leading
        // '+' or country code makes it fail.
        boolean isPhoneNumber = false;
        if(!TextUtils.isEmpty(phoneNumber) && phoneNumber.length()==11 && TextUtils.isDigitsOnly(phoneNumber)){  //长度为11且为纯数字
            if(phoneNumber.charAt(0) == '1'){ //手机号码以1开头
                isPhoneNumber = true;
            }
        }
        return isPhoneNumber;
    }

    /**
     * 过滤Html文件中的标签，html为原始文本
     *
     * @param html
     * @return
     */
    public static String filterHtmlText(String html) {
        // Removes script blocks, then style blocks, then any remaining tag. The block patterns are
        // case-insensitive and lazy, so each block ends at its first closing tag; null input
        // throws inside the try and yields "".
        String string = "";
        try {
            // 去掉script块
            String noScript = Pattern.compile(
                    "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>",
                    Pattern.CASE_INSENSITIVE).matcher(html).replaceAll("");
            // 去掉style块
            String noStyle = Pattern.compile(
                    "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>",
                    Pattern.CASE_INSENSITIVE).matcher(noScript).replaceAll("");
            // Runs after block removal so the text inside script and style blocks is gone instead
            // of surviving once their tags are stripped; "<p>Hi<script>x()</script></p>" becomes
            // "Hi".
            Pattern pattern = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
            String noTag = pattern.matcher(noStyle).replaceAll("");
            pattern.matcher(noTag);
            string = noTag.replaceAll(" ", " ");
        } catch (Exception e) {
        }
        return string;
    }

    /**
     * 过滤html页面的\t,\n \r
     *
     * @param inputString
     * @return
     */
    public static String filterFormatText(String inputString) {
        if (inputString != null) {
            // Because \s* matches any whitespace run, this removes every whitespace char, ordinary
            // spaces included, not only tabs and line breaks; "a b\n c" becomes "abc".
            Pattern p = Pattern.compile("\\s*|\t|\r");
            Matcher m = p.matcher(inputString);
            return m.replaceAll("");
        }

        return "";
    }

    /**
     * 获取string的长度
     *
     * @param textView
     * @param string
     * @return float
     */
    public static float getTextViewLength(TextView textView, String string) {
        // Width in pixels from the view's current paint, so the view's text size and typeface
        // affect it; each call also writes an info log line.
        float textLength = textView.getPaint().measureText(string);
        Log.i("tag_size", "textLength:" + textLength);
        return textLength;
    }

    /**
     * 将一段文字取前多少字节，中文为两个字节
     *
     * @param str
     * @param length
     * @return
     */
    public static String getLimitWithChinese(String str, int length) {
        // Chars outside 0x00..0xff count as 2 units and the rest as 1; each UTF-16 unit is counted
        // on its own, so a surrogate pair counts 4.
        Pattern p = Pattern.compile("[^\\x00-\\xff]");

        int len = 0;
        int subEnd = 0;
        for (int i = 0; i < str.length(); i++) {
            Character character = str.charAt(i);
            Matcher m = p.matcher(character.toString());
            if (m.matches()) {
                len += 2;
            } else {
                len += 1;
            }
            subEnd = i;

            // Stops on the char that first pushes the total over length, and subEnd is that char's
            // index, so it is excluded: "ab中文" with length 4 sums 1, 2, 4, 6 and stops at index 3,
            // giving "ab中". Strings within the limit come back unchanged; null throws.
            if (len > length) {
                break;
            }
        }
        if (len > length) {
            return str.substring(0, subEnd);
        }
        return str;
    }

    /**
     * 以一个字符连结一个List<String>
     *
     * @param strings
     * @param ch
     * @return
     */
    public static String getLinkStringWithChar(List<String> strings, String ch) {
        // Returns null rather than "" for a null or empty list or an empty separator; a
        // one-element list returns that element, ["a","b","c"] with "," gives "a,b,c", and null
        // elements appear as "null".
        if (strings == null || strings.size() == 0 || TextUtils.isEmpty(ch)) {
            return null;
        }

        String linkedString = strings.get(0);
        for (int i = 1; i < strings.size(); i++) {
            linkedString += ch + strings.get(i);
        }

        return linkedString;
    }

    /**
     * 是否包含emoji表情
     *
     * @param content
     * @return
     */
    public static boolean containsEmoji(String content) {
        // Empty content returns false without calling isEmoji; the loop exits on the first
        // position that isEmoji accepts.
        boolean isEmoji = false;
        for (int i = 0; i < content.length(); i++) {
            // Each char is tested with the one after it; the last char is tested with 0 as next.
            // Null content throws.
            char current = content.charAt(i);
            char next = i + 1 < content.length() ? content.charAt(i + 1) : 0;
            isEmoji = isEmoji(current, next);
            if (isEmoji)
                break;
        }
        return isEmoji;
    }

    public static boolean isEmoji(char current, char next) {
        // 根据字符值来判断是否为颜文字
        if (0xD800 <= current && current <= 0xDBFF) {
            // Combines a high surrogate with next into a code point: 0xD83D with 0xDE00 gives
            // 0xF400 + 0x200 + 0x10000 = 0x1F600, which lies in the accepted range.
            int uc = ((current - 0xD800) * 0x400) + (next - 0xDC00) + 0x10000;
            if (0x1D000 <= uc && uc <= 0x1F77F) {
                return true;
            }
        } else if (0x2100 <= current && current <= 0x27FF && current != 0x263b) {
            return true;
        } else if (0x2B05 <= current && current <= 0x2b07) {
            return true;
        } else if (0x2934 <= current && current <= 0x2935) {
            return true;
        } else if (0x3297 <= current && current <= 0x3299) {
            return true;
        } else if (current == 0xA9 || current == 0xAE || current == 0x303D || current == 0x3030
                || current == 0x2B55 || current == 0x2B1C || current == 0x2B1B
                || current == 0x2B50 || current == 0x231A) {
            return true;
        }
        return false;
    }

    /**
     * 确保字符串的结束字节不会出来截取emoji
     *
     * @param str
     * @param lengthGetTo
     * @return
     */
    public static String subStringWithEmoji(String str, int lengthGetTo) {
        if (TextUtils.isEmpty(str)) {
            str = "";
        } else if (str.length() >= lengthGetTo) {
            // Only strings longer than lengthGetTo are cut, and equal length returns unchanged
            // without "..."; lengthGetTo must be at least 1 here, because charAt(lengthGetTo - 1)
            // is read.
            if (str.length() > lengthGetTo) {
                int length = lengthGetTo;
                char current = str.charAt(length - 1);
                char next = str.charAt(length);
                if (isEmoji(current, next)) {// 如果截取的最后一个字符为emoji表情的前一个字符，则往下多截取一位
                    lengthGetTo++;
                }
                // "ab😀c" cut at 3 sees the high and low surrogate at indexes 2 and 3, keeps 4
                // chars and returns "ab😀..."; a single-unit match at the cut also keeps one extra
                // char.
                str = str.substring(0, lengthGetTo) + "...";
            }
        }

        return str;
    }

}
