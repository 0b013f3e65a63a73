package com.fenvolin.lib.im.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.jalnelix.android.lib.emojicontainer.util.EmoticonDisplayUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.emojimanager.WdbEmoticonManager;
import com.jalnelix.lib.emojimanager.bean.EmoticonItemBean;
import com.jalnelix.lib.emojimanager.bean.EmoticonThemeBean;
import com.jalnelix.lib.emojimanager.bean.EmoticonThemeMapBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The small emoji of chat text: the codes of the emoticon pack ("[ name ]") drawn as its images.
 * The server's config can turn them off; the text codes then stay plain text.
 */
public class FaceEmojiHelper {

    private static final FaceEmojiHelper INSTANCE = new FaceEmojiHelper();

    private volatile boolean mEmojiAvailable = true;

    private FaceEmojiHelper() {
    }

    public static FaceEmojiHelper getInstance() {
        return INSTANCE;
    }

    public void updateEmojiAvailable(boolean available) {
        mEmojiAvailable = available;
    }

    /** Whether the text holds a code the emoticon pack has an image for. */
    public boolean isEmojiContent(Context context, CharSequence text) {
        return mEmojiAvailable && context != null && !TextUtils.isEmpty(text)
                && EmoticonDisplayUtil.Companion.hasEmojiContent(context, text);
    }

    /** The text with each known code drawn as its image. */
    public Spannable getEmojiContent(Context context, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }
        if (!isEmojiContent(context, text)) {
            return new SpannableString(text);
        }
        return EmoticonDisplayUtil.Companion.getEmoticonContent(context, text, 0);
    }

    /** The code of a picked emoji, drawn as its image, to put into the input. */
    public SpannableString addFace(Context context, FaceItem item) {
        String code = item == null || item.key == null ? "" : item.key;
        if (!mEmojiAvailable || TextUtils.isEmpty(code)) {
            return new SpannableString(code);
        }
        return EmoticonDisplayUtil.Companion.getEmoticonContent(context, code, 0);
    }

    /** Every emoji of the pack, in its order, as the one page of the emoji group (none when empty). */
    public List<List<FaceItem>> getPageData() {
        List<List<FaceItem>> pages = new ArrayList<>();
        List<FaceItem> items = getItems();
        if (!items.isEmpty()) {
            pages.add(items);
        }
        return pages;
    }

    private List<FaceItem> getItems() {
        List<FaceItem> items = new ArrayList<>();
        Context context = AppUtil.getAppContext();
        if (!mEmojiAvailable || context == null) {
            return items;
        }
        EmoticonThemeMapBean themes = WdbEmoticonManager.Manager.getAllEmoticon(context);
        if (themes == null || themes.getEmoji() == null) {
            return items;
        }
        for (EmoticonThemeBean theme : themes.getEmoji()) {
            if (theme.getEmojiList() == null) {
                continue;
            }
            for (EmoticonItemBean emoticon : theme.getEmojiList()) {
                if (TextUtils.isEmpty(emoticon.getValue()) || TextUtils.isEmpty(emoticon.getFileName())) {
                    continue;
                }
                FaceItem item = new FaceItem();
                item.isEmoji = true;
                item.key = emoticon.getValue();
                item.emojiDes = emoticon.getKey();
                item.fileName = emoticon.getFileName();
                item.groupName = theme.getEmojiTheme();
                item.loadUrl = theme.getPath() + "/" + emoticon.getFileName();
                items.add(item);
            }
        }
        return items;
    }
}
