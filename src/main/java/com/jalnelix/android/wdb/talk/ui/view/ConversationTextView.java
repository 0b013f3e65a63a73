/*
 * Chat message text view that first turns URLs in the text into clickable spans, then passes the
 * result up to EmojiableTextView for emoji rendering. buildEmojiSpannable chooses how emoticons
 * are drawn. Text made only of emoticons is drawn large, and for three or fewer the bubble
 * background is removed. Built spannables are cached by their text string and reused.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;

import com.fenvolin.lib.im.emoji.FaceEmojiHelper;
import com.jalnelix.android.lib.emojicontainer.util.EmoticonDisplayUtil;
import com.jalnelix.android.wdb.talk.util.StringArrayStack;
import com.jalnelix.android.wdb.talk.util.UrlLinkifier;

public class ConversationTextView extends EmojiableTextView {

    /**
     * The background seen on the first build; it is put back when text is not a short
     * emoticon-only run, after an earlier build set it to null.
     */
    private Drawable defaultBackground;

    public ConversationTextView(Context context) {
        super(context);
    }

    public ConversationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Spannable buildSpannable(CharSequence text) {
        if(defaultBackground == null){
            defaultBackground = getBackground() ;
        }
        // Setting a movement method sets the text again (this runs inside setText): only a view without one sets it.
        if (!(getMovementMethod() instanceof LinkMovementMethod)) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // Each URL is replaced by the fixed label text, with a blue UrlClickableSpan for that URL;
        // no default span is created.
        CharSequence urlSpan = UrlLinkifier.linkify(text, "网页链接", new UrlLinkifier.LinkSpanFactory() {
            @Override
            public ClickableSpan createSpan(String url) {
                return new UrlClickableSpan(url, Color.parseColor("#4A90E2"));
            }

            @Override
            public ClickableSpan createDefaultSpan() {
                return null;
            }
        });
        spannableStringBuilder.append(urlSpan);
        return super.buildSpannable(spannableStringBuilder);
    }

    @Override
    public Spannable buildEmojiSpannable(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }

        // Emoticon-only text is drawn at 1.5 times the text size when there are more than 3
        // emoticons, and at 3 times with no background otherwise. Example: a text size of 40px
        // gives 60px or 120px.
        int emotionCount = countEmoticons(getContext(), text);
        boolean isEmotion = isEmoticonOnly(text.toString());
        Spannable spannable = null;
        if(!isEmotion){
            if (FaceEmojiHelper.getInstance().isEmojiContent(getContext(), text)
                    || EmoticonDisplayUtil.Companion.hasEmojiContent(getContext(), text)) {
                // The cache is checked by text alone, before any size is chosen, so a cached
                // spannable is returned as stored.
                Object obj = StringArrayStack.MemoryCache.getInstance().get(text.toString());
                if (obj != null && obj instanceof Spannable) {
                    spannable = (Spannable) obj;
                }
                if (spannable == null) {
                    spannable = FaceEmojiHelper.getInstance().getEmojiContent(getContext(), text);
                    StringArrayStack.MemoryCache.getInstance().put(text.toString(), spannable); //存入缓存;
                }
            }else{
                // Plain text without emoji content is wrapped as is and not cached.
                spannable = new SpannableString(text);
            }
            if(getBackground() == null){
                setBackground(defaultBackground);
            }
        }else{
            Object obj = StringArrayStack.MemoryCache.getInstance().get(text.toString());
            if (obj != null && obj instanceof Spannable) {
                spannable = (Spannable) obj;
            }
            if (emotionCount > 3 || !isEmoticonOnly(text.toString())) {
                if (spannable == null) {
                    spannable = EmoticonDisplayUtil.Companion.getEmoticonContent(getContext(), text, 0, true, Double.valueOf(this.getTextSize() * 1.5).intValue());
                    StringArrayStack.MemoryCache.getInstance().put(text.toString(), spannable); //存入缓存
                }
                if(getBackground() == null){
                    setBackground(defaultBackground);
                }
            } else {
                if (spannable == null) {
                    spannable = EmoticonDisplayUtil.Companion.getEmoticonContent(getContext(), text, 0, true, Double.valueOf(this.getTextSize() * 3).intValue());
                    StringArrayStack.MemoryCache.getInstance().put(text.toString(), spannable); //存入缓存
                }
                setBackground(null);
            }
        }
        return spannable;
    }
}
