package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalnelix.android.lib.emojicontainer.EmoticonContainerHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat text view: every text set on it passes parseLinks, then buildEmojiSpannable, which turns
 * emoticon tokens into image spans as the footprint text view does.
 */
public class EmojiableTextView extends com.jalnelix.android.wdb.footprint.view.EmojiableTextView {

    private static final Pattern EMOTICON_PATTERN = Pattern.compile("\\[\\u2006[^\\]]+\\u2006\\]", Pattern.CASE_INSENSITIVE);

    public EmojiableTextView(Context context) {
        super(context);
    }

    public EmojiableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Spannable buildSpannable(CharSequence text) {
        if (text == null) {
            text = "";
        }
        try {
            return parseLinks(text);
        } catch (Exception e) {
            return new SpannableString(text);
        }
    }

    /**
     * Subclasses turn links into spans here and hand the result on.
     */
    protected Spannable parseLinks(CharSequence message) {
        return buildEmojiSpannable(message);
    }

    public Spannable buildEmojiSpannable(CharSequence text) {
        return buildEmoticonSpannable(text);
    }

    /**
     * True when the text holds at least one known emoticon token and nothing else but blanks.
     */
    protected boolean isEmoticonOnly(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        EmoticonContainerHelper.Companion.getInstance().fetchEmoticonMap(getContext());
        Matcher matcher = EMOTICON_PATTERN.matcher(text);
        StringBuilder rest = new StringBuilder();
        int last = 0;
        int count = 0;
        while (matcher.find()) {
            String localID = EmoticonContainerHelper.Companion.getInstance().getEmoticonRes(matcher.group());
            if (TextUtils.isEmpty(localID)) {
                continue;
            }
            rest.append(text, last, matcher.start());
            last = matcher.end();
            count++;
        }
        rest.append(text.substring(last));
        return count > 0 && rest.toString().trim().isEmpty();
    }
}
