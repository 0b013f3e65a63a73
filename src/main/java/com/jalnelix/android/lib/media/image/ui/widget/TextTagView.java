/*
 * A plain text tag chip: centred white 13sp text on the tag background, with 10dp side padding and
 * a default 30dp height. Its text serves as the tag data.
 */
package com.jalnelix.android.lib.media.image.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.imagebox.R;

import melrelor.tag2.TagHolder;

public class TextTagView extends AppCompatTextView implements TagHolder<String> {

    public TextTagView(Context context) {
        this(context,null);
    }

    public TextTagView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TextTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context);
    }

    private void initStyle(Context context) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Layout params that are already set are kept; otherwise it uses WRAP_CONTENT width and a
        // 30dp height.
        setLayoutParams(layoutParams == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.dp2px(context, 30.0f)) : layoutParams);
        setBackground(getResources().getDrawable(R.drawable.take_image_text_tag_bg));
        setGravity(Gravity.CENTER);
        //解决无意义的字体间距
        setIncludeFontPadding(false);
        int paddingLR = ScreenUtils.dpToPx(context,10.0f);
        setPadding(paddingLR,0,paddingLR,0);
        setIncludeFontPadding(false);
        setTextColor(Color.WHITE);
        setTextSize(13.0f);
    }

    @Override
    public void setTagData(String data) {
        // Null or empty text is ignored, so the previous text stays.
        if(TextUtils.isEmpty(data)) return;
        setText(data);
    }

    @Override
    public String getTagData() {
        // Returns the trimmed text, or an empty string when the text is null.
        return getText() == null?"":getText().toString().trim();
    }
}
