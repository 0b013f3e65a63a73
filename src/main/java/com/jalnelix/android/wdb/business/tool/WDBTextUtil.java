/*
 * Builds styled text for TextViews and offers small string checks and cleanups. The number methods
 * find each run of digits (with optional comma groups and a decimal part), pull in a minus sign
 * directly before it, and attach size and/or colour spans to that run. The substring methods
 * attach the same kinds of spans to a range the caller gives. Each styling method returns "" for
 * null or empty input, and it returns the unstyled string when a span or colour lookup throws. The
 * other helpers are independent and keep no state: a phone check, HTML stripping, whitespace
 * removal, width measuring, width-weighted truncation, joining and a GBK-based length.
 */
package com.jalnelix.android.wdb.business.tool;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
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

public class WDBTextUtil {

    //匹配非负浮点数
    private static final String REGULAR_NONNEGATIVE_FLOAT = "([0-9]+)(,[0-9]+)*(\\.[0-9]+)?";
    /**************  处理金额 ********************************************/
    public static CharSequence enlargeNumber(String text, float times){
        // Null and empty input both give an empty string, never null.
        if(TextUtils.isEmpty(text)){
            return "";
        }
        CharSequence output = text;
        SpannableString spannableString = new SpannableString(text);
        try {
            // The pattern matches runs like 12, 1,234 or 1,234.56. A trailing comma or dot with no
            // digits after it is left outside the match.
            Pattern p = Pattern.compile(REGULAR_NONNEGATIVE_FLOAT);
            Matcher m = p.matcher(text);
            while (m.find()) {
                int startPosition = m.start();
                int endPosition = startPosition + m.group().length();
                // A minus sign directly before a match is pulled into the span. In "pay -12.5 now"
                // the match 12.5 runs from 5 to 9 and the '-' sits at 4, so the span covers 4..9.
                if(startPosition > 0 && text.charAt(startPosition - 1) == '-') {
                    startPosition = startPosition - 1;
                }

                // times multiplies the current text size, so 1.5f makes each number half again as
                // large. Each match gets its own span object.
                spannableString.setSpan(new RelativeSizeSpan(times),
                        startPosition,
                        endPosition,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // This line runs only if every match was styled. An exception anywhere leaves output
            // as the plain input, and spans already set are dropped.
            output = spannableString;
        }  catch (Exception e){
        }
        return output;
    }

    public static CharSequence colorNumber(String text, int colorResId){
        if(TextUtils.isEmpty(text)){
            return "";
        }
        CharSequence output = text;
        SpannableString spannableString = new SpannableString(text);
        try {
            Pattern p = Pattern.compile(REGULAR_NONNEGATIVE_FLOAT);
            Matcher m = p.matcher(text);
            while (m.find()) {
                int startPosition = m.start();
                int endPosition = startPosition + m.group().length();
                if(startPosition > 0 && text.charAt(startPosition - 1) == '-') {
                    startPosition = startPosition - 1;
                }
                // The colour is looked up again for each match. An unknown colorResId throws
                // Resources.NotFoundException, and the catch turns that into an unstyled result.
                spannableString.setSpan(new ForegroundColorSpan(Globals.getApplication().getResources().getColor(colorResId)),
                        startPosition,
                        endPosition,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            output = spannableString;
        }  catch (Exception e){
        }
        return output;
    }

    public static CharSequence colorAndScaleNumber(String text, int colorResId, float times){
        if(TextUtils.isEmpty(text)){
            return "";
        }
        CharSequence output = text;
        SpannableString spannableString = new SpannableString(text);
        try {
            Pattern p = Pattern.compile(REGULAR_NONNEGATIVE_FLOAT);
            Matcher m = p.matcher(text);
            while (m.find()) {
                int startPosition = m.start();
                int endPosition = startPosition + m.group().length();
                if(startPosition > 0 && text.charAt(startPosition - 1) == '-') {
                    startPosition = startPosition - 1;
                }
                // Colour and size spans share the same bounds, so a pulled-in minus sign takes
                // both.
                spannableString.setSpan(new ForegroundColorSpan(Globals.getApplication().getResources().getColor(colorResId)),
                        startPosition,
                        endPosition,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableString.setSpan(new RelativeSizeSpan(times),
                        startPosition,
                        endPosition,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            output = spannableString;
        }  catch (Exception e){
        }
        return output;
    }

    /**************  处理普通字段 ********************************************/
    public static CharSequence colorSubString(String text, int start, int colorResId){
        // Styles from start to the end of text. The empty check here keeps text.length() from
        // being called on null.
        return TextUtils.isEmpty(text)?"":colorSubString(text,start,text.length(),colorResId);
    }

    public static CharSequence colorSubString(String text, int start, int end, int colorResId){
        if(TextUtils.isEmpty(text)){
            return "";
        }
        CharSequence output = text;
        SpannableString spannableString = new SpannableString(text);
        try {
            // start and end are character offsets, and end is exclusive. Out-of-range or reversed
            // bounds make setSpan throw; the catch then logs the stack trace and returns the plain
            // text.
            spannableString.setSpan(new ForegroundColorSpan(Globals.getApplication().getResources().getColor(colorResId)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            output = spannableString;
        }  catch (Exception e){
            e.printStackTrace();
        }
        return output;
    }

    public static CharSequence scaleSubString(String text, int start, float times){
        // Uses the same end-of-text default as colorSubString.
        return TextUtils.isEmpty(text)?"":scaleSubString(text,start,text.length(),times);
    }

    public static CharSequence scaleSubString(String text, int start, int end, float times){
        if(TextUtils.isEmpty(text)){
            return "";
        }
        CharSequence output = text;
        SpannableString spannableString = new SpannableString(text);
        try {
            spannableString.setSpan(new RelativeSizeSpan(times),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            output = spannableString;
        }  catch (Exception e){
            e.printStackTrace();
        }
        return output;
    }

    public static CharSequence colorAndScaleSubString(String text, int start, float times, int colorResId){
        return TextUtils.isEmpty(text)?"":colorAndScaleSubString(text,start,text.length(),times,colorResId);
    }

    public static CharSequence colorAndScaleSubString(String text, int start, int end, float times, int colorResId){
        if(TextUtils.isEmpty(text)){
            return "";
        }
        CharSequence output = text;
        SpannableString spannableString = new SpannableString(text);
        try {
            // Both spans share the bounds, so a bad range already fails at the first setSpan and
            // neither span reaches the result.
            spannableString.setSpan(new RelativeSizeSpan(times),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Globals.getApplication().getResources().getColor(colorResId)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            output = spannableString;
        }  catch (Exception e){
            e.printStackTrace();
        }
        return output;
    }

    public static CharSequence colorAndScaleAndBoldSubString(String text, int start, int end, float times, int colorResId){
        if(TextUtils.isEmpty(text)){
            return "";
        }
        CharSequence output = text;
        SpannableString spannableString = new SpannableString(text);
        try {
            spannableString.setSpan(new RelativeSizeSpan(times),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Globals.getApplication().getResources().getColor(colorResId)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // Bold is added on top of size and colour, and all three spans cover start..end.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            output = spannableString;
        }  catch (Exception e){
            e.printStackTrace();
        }
        return output;
    }

    /**************  其他 ********************************************/
    /**
     * 判断是否为以1开头的11位手机号
     */
    public static boolean isPhoneNumber(String text) {
        // All four checks must pass: not empty, exactly 11 characters, digits only, and '1' as the
        // first character. Values with spaces, a plus sign or a country prefix are rejected.
        return !TextUtils.isEmpty(text) && text.length() == 11 && TextUtils.isDigitsOnly(text) && text.charAt(0) == '1';
    }

    /**
     * 过滤HTML文本，保留纯文
     */
    public static String filterHtmlText(String htmlStr) {
        String textStr = "";
        java.util.regex.Pattern p_script;
        java.util.regex.Matcher m_script;
        java.util.regex.Pattern p_style;
        java.util.regex.Matcher m_style;
        java.util.regex.Pattern p_html;
        java.util.regex.Matcher m_html;
        try {
            String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; //定义script的正则表达式
            String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; //定义style的正则表达式
            String regEx_html = "<[^>]+>"; //定义HTML标签的正则表达式
            // Script and style blocks are removed together with their contents before generic
            // tags. The non-greedy match pairs each opening tag with its nearest closing tag.
            // Stripping generic tags first would leave script and style bodies behind as text.
            p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
            m_script = p_script.matcher(htmlStr);
            htmlStr = m_script.replaceAll(""); //过滤script标签
            p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
            m_style = p_style.matcher(htmlStr);
            htmlStr = m_style.replaceAll(""); //过滤style标签
            // Whatever tags remain are cut as any <...> run. Text between tags stays, and
            // character entities are left as written.
            p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
            m_html = p_html.matcher(htmlStr);
            htmlStr = m_html.replaceAll("");
            textStr = htmlStr.replaceAll(" ", " ");
        } catch (Exception e) {
            // A null htmlStr makes matcher() throw; that ends up here and yields an empty string.
            return "";
        }
        return textStr;// 返回文本字符串
    }

    /**
     *过滤空格与换行
     */
    public static String filterFormatText(String text){
        if(text!=null){
            // \s* also matches empty spans, which replaceAll replaces with nothing, so the net
            // effect is that every whitespace character is removed. For example, "a b\n c" becomes
            // "abc". The \t and \r alternatives are already covered by \s.
            Pattern p = Pattern.compile("\\s*|\t|\r");
            Matcher m = p.matcher(text);
            return m.replaceAll("");
        }else {
            return "";
        }
    }

    /**
     * 指定文本大小与字体的情况下获得文本长度
     */
    public static float getTextViewLength(TextView textView,String text){
        // Width is in pixels and uses the view's own paint, so its current text size and typeface
        // apply even when text is not what the view shows.
        TextPaint paint = textView.getPaint();
        float textLength = paint.measureText(text);
        // Logs every call at info level under the tag tag_size.
        Log.i("tag_size","textLength:"+textLength);
        return textLength;
    }

    /**
     * 判断文本内长度是否超过最大值，考虑到中文、英文、数字所占字节不同
     */
    public static String getLimitWithChinese(String input, int maxLength){
        String text = input;
        // Characters outside \x00-\xff count as 2 and all others as 1. Each UTF-16 char is tested
        // on its own.
        String zhReg="[^\\x00-\\xff]";
        Pattern p = Pattern.compile(zhReg);
        int index = 0;
        int lastIndex = 0;
        int length = 0;
        // The loop stops right after the count first exceeds maxLength, leaving lastIndex on the
        // character that overflowed. For example, "ab中d" with maxLength 3 counts a→1, b→2, 中→4,
        // then stops with lastIndex 2, so the result is "ab".
        while(index<text.length() && length <= maxLength){
            char ch=text.charAt(index);
            String temp = Character.valueOf(ch).toString();
            if(p.matcher(temp).matches()){
                length = length + 2;
            }else{
                length = length + 1;
            }
            lastIndex = index;
            index ++;
        }

        // A string that fits is returned unchanged. A negative maxLength skips the loop, and since
        // 0 > maxLength the result is "".
        if(length > maxLength){
            text = text.substring(0,lastIndex);
        }

        return text;
    }

    /**
     * 讲容器中的字符串用特定间隔符连接
     * @param c 间隔符
     */
    public static String getLinkStringWithChar(List<String> list, String c) {
        // Returns null, not "", when the list is null or empty or the separator is null or empty.
        String string = null;
        if (list != null && list.size() != 0 && !TextUtils.isEmpty(c)){
            StringBuilder s = new StringBuilder();
            // The separator goes only between items, so ["a","b","c"] with "," gives "a,b,c". A
            // null element is appended as the text null.
            s.append(list.get(0));
            for (int i = 1; i < list.size(); i++) {
                s.append(c).append(list.get(i));
            }
            string = s.toString();
        }
        return string;
    }

    /**
     * 获取中文字符串长度
     */
    public static int getCNLength(String str){
        int strLength = 0;
        try {
            // In GBK, ASCII characters take one byte and common Chinese characters two. If
            // encoding fails or str is null, the count stays 0.
            strLength = str.getBytes("GBK").length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //中文两个字节，英文占一个字节
        strLength = (int)(strLength / 2.0F + 0.5);
        return strLength;
    }
}
