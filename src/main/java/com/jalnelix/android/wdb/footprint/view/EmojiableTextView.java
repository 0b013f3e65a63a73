/*
 * A TextView that turns emoticon tokens in its text into rendered emoticon content. Every setText
 * passes through buildSpannable, which wraps the text and hands it to buildEmoticonSpannable. That
 * method first uses countEmoticons to check whether any token maps to a known emoticon resource,
 * so plain text skips the conversion. Any exception during conversion is swallowed and the
 * unconverted text is shown.
 */
package com.jalnelix.android.wdb.footprint.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.lib.emojicontainer.EmoticonContainerHelper;
import com.jalnelix.android.lib.emojicontainer.util.EmoticonDisplayUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiableTextView extends AppCompatTextView {

    public EmojiableTextView(Context context) {
        super(context);
    }

    public EmojiableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The one-argument setText of TextView forwards to this overload, so all text set on the view
     * goes through buildSpannable.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(buildSpannable(text), type);
    }

    /**
     * Always returns a Spannable, even for null input; if conversion throws, the plain copy
     * already held in result is returned.
     */
    protected Spannable buildSpannable(CharSequence text) {
        if (text == null) {
            text = "";   // convert null to empty string to ensure spannable returned
        }
        Spannable result = new SpannableString(text);

        try {
            result = buildEmoticonSpannable(result);
        } catch (Exception e) {

        }

        return result;
    }

    protected Spannable buildEmoticonSpannable(CharSequence text) {
        // Empty input yields a new empty span rather than a copy of the input.
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }

        // The count is only used as zero versus nonzero, to skip the conversion for text without
        // recognised emoticons.
        int count = countEmoticons(getContext(), text);

        if (count == 0) {
            return new SpannableString(text);
        }

        // The last argument is 1.5 times the current text size in pixels, truncated: a 28px text
        // size gives 42.
        return EmoticonDisplayUtil.Companion.getEmoticonContent(getContext(), text, 0, true, Double.valueOf(getTextSize()*1.5).intValue());
    }

    /**
     * 获取emoji表情个数
     *
     * @param context 上下文
     * @param text    文字信息
     * @return 表情个数
     */
    protected int countEmoticons(Context context, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        // The emoticon map is loaded before any lookup; the same load call is made again for each
        // match inside the loop.
        EmoticonContainerHelper.Companion.getInstance().fetchEmoticonMap(context);
        // A token is a pair of square brackets whose content starts and ends with U+2006
        // (six-per-em space), with at least one non-bracket character in between.
        Pattern pattern = Pattern.compile("\\[\\u2006[^\\]]+\\u2006\\]", Pattern.CASE_INSENSITIVE);
        //匹配前缀
        Matcher matcher = pattern.matcher(text);

        int count = 0;

        while (matcher.find()) {

            //校验是否为有效emoji图片
            EmoticonContainerHelper.Companion.getInstance().fetchEmoticonMap(context);
            String key = matcher.group();
            // A match without a resource id is not counted, so bracketed text that names no known
            // emoticon leaves count at zero and the text is shown unchanged.
            String localID = EmoticonContainerHelper.Companion.getInstance().getEmoticonRes(key);
            if (TextUtils.isEmpty(localID)) {
                continue;
            }

            count++;
        }

        return count;
    }
}
