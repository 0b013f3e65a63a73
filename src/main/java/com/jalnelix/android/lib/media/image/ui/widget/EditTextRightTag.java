package com.jalnelix.android.lib.media.image.ui.widget;

import android.content.Context;

import com.jalnelix.android.lib.media.imagebox.R;

/**
 * Text tag with its dot on the right; the tag point is the dot's centre in parent coordinates.
 */
public class EditTextRightTag extends EditTextTag {

    public EditTextRightTag(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.take_edit_text_right_tag;
    }

    @Override
    public int getTagPointCenterToLeftEdgeDistance() {
        return getLeft() + dotLayout.getLeft() + dotLayout.getWidth() / 2;
    }
}
