package com.jalnelix.android.lib.media.image.ui.widget;

import android.content.Context;

import com.jalnelix.android.lib.media.base.tag.TextTag;

import melrelor.tag2.TagView2;

/**
 * Makes the text tag views that the edit page and the preview place on a picture.
 */
public class EditTagViewFactory {

    public static EditTextTagView createEditTextTagView(Context context) {
        return new EditTextTagView(context);
    }

    public static TagView2<TextTag> createTagView(Context context) {
        return createEditTextTagView(context);
    }
}
