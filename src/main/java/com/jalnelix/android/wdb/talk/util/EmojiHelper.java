/*
 * Supports an emoji text input: buildEmojiSpan turns an emoji's description text into a span drawn
 * as its image, and getEmojiCodeLength tells how many characters before the cursor one deletion
 * step should remove, so a bracketed emoji code goes as a unit. Both are reached through a shared
 * instance created on first use.
 */
package com.jalnelix.android.wdb.talk.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.jalnelix.android.lib.emojicontainer.util.EmoticonDisplayUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;

public class EmojiHelper {

    private EmojiHelper() {

    }

    public static EmojiHelper instance;

    public static EmojiHelper getInstance() {
        if (instance == null) {
            instance = new EmojiHelper();
        }
        return instance;
    }

    /**
     * The image span covers the whole description, so the text is kept but shown as one 20 dp
     * image; returns null for a null emoji or an empty description.
     */
    public SpannableString buildEmojiSpan(Context context, FaceItem emoji) {
        if (emoji != null && !TextUtils.isEmpty(emoji.emojiDes)) {
            SpannableString _span = new SpannableString(emoji.emojiDes);
            _span.setSpan(EmoticonDisplayUtil.Companion.createEmoticonImageSpan(context, emoji.loadUrl, true, AppUtil.DensityUtil.dip2px(context, 20f)), 0, emoji.emojiDes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return _span;
        }
        return null;
    }

    /**
     * Returns 0 when the cursor is at 0, the text is empty or the cursor is past its end; 1 when
     * the character before the cursor is not ']' or no '[' precedes it.
     */
    public int getEmojiCodeLength(Context context, int cursorPostion, String value) {
        int result = 0;
        if (cursorPostion != 0 && !TextUtils.isEmpty(value) && cursorPostion <= value.length()) {
            String str = value.substring(0, cursorPostion);
            if (str.charAt(cursorPostion - 1) != ']') {
                result++;
                return result;
            } else {
                // From the last '[' to the cursor is the candidate code: for "hi[abc]" with cursor
                // 7 it is "[abc]", giving 5 if recognised as emoji and 0 if not.
                int lastTagIndex = str.lastIndexOf("[");
                if (lastTagIndex >= 0) {
                    String subStr = str.substring(lastTagIndex, cursorPostion);
                    if (EmoticonDisplayUtil.Companion.hasEmojiContent(context, subStr)) {
                        result += subStr.length();
                    }
                } else {
                    result++;
                }
            }
        }
        return result;
    }
}
