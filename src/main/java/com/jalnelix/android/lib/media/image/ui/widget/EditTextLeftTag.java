package com.jalnelix.android.lib.media.image.ui.widget;

import android.content.Context;

import com.jalnelix.android.lib.media.imagebox.R;

/**
 * Text tag with its dot on the left; the tag point is the dot's centre in parent coordinates.
 */
public class EditTextLeftTag extends EditTextTag {

    public EditTextLeftTag(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.take_edit_text_left_tag;
    }

    @Override
    public int getTagPointCenterToLeftEdgeDistance() {
        return getLeft() + dotLayout.getLeft() + dotLayout.getWidth() / 2;
    }
}
