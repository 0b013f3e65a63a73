package com.jalnelix.android.lib.media.image.ui.widget;

import android.view.View;

import com.jalnelix.android.lib.media.base.tag.TextTag;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElement;

/**
 * A text tag on the edited picture. An unconfirmed tag (the day's default tip) is dropped when an
 * editor is cancelled and is not saved; a quiet tag is added without being selected.
 */
public class PicElement extends DecorationElement {

    private final EditTextTagView editTextTagView;
    private final boolean confirmed;
    private boolean skipNextSelect;

    public PicElement(EditTextTagView view) {
        this(view, true);
    }

    public PicElement(EditTextTagView view, boolean confirmed) {
        this(view, confirmed, false);
    }

    public PicElement(EditTextTagView view, boolean confirmed, boolean quiet) {
        this.editTextTagView = view;
        this.confirmed = confirmed;
        this.skipNextSelect = quiet;
    }

    @Override
    protected View createContentView() {
        return editTextTagView;
    }

    /** A quiet tag passes over the select that follows its add; later ones select it. */
    @Override
    protected boolean isSelectable() {
        if (skipNextSelect) {
            skipNextSelect = false;
            return false;
        }
        return true;
    }

    public EditTextTagView getEditTextTagView() {
        return editTextTagView;
    }

    public EditTextTagView getContent() {
        return editTextTagView;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /** A tag without text, or still showing the default tip, is not edited on tap. */
    public boolean isLocked() {
        return editTextTagView.isLocked();
    }

    /** Shows the new text and fits the sticker to the view's new size. */
    public void setTextTag(TextTag tag) {
        editTextTagView.setTagData(tag);
        editTextTagView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        width = editTextTagView.getMeasuredWidth();
        height = editTextTagView.getMeasuredHeight();
    }

    /** Lays the tag out again, e.g. after the picture under it was cropped. */
    public void refreshImage() {
        editTextTagView.requestLayout();
        updateLayout();
    }
}
