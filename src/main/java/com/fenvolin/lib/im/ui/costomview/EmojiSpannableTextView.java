package com.fenvolin.lib.im.ui.costomview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvolin.lib.im.emoji.FaceEmojiHelper;

/**
 * Text that shows the emoji codes it holds as their images, unless emoji are turned off for it
 * (then the codes stay text). Subclasses add more handling through handleText.
 */
public class EmojiSpannableTextView extends AppCompatTextView {

    private boolean mEnableEmoji = true;

    public EmojiSpannableTextView(Context context) {
        super(context);
    }

    public EmojiSpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiSpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEnableEmoji(boolean enable) {
        mEnableEmoji = enable;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(text)) {
            super.setText(text, type);
            return;
        }
        super.setText(handleText(getContext(), text), BufferType.SPANNABLE);
    }

    protected Spannable handleText(Context ctx, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }
        if (mEnableEmoji) {
            return FaceEmojiHelper.getInstance().getEmojiContent(ctx, text);
        }
        return new SpannableString(text);
    }
}
