package com.jalnelix.android.lib.media.image.ui.widget;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.jalnelix.android.lib.media.base.tag.TextTag;
import com.jalnelix.android.lib.media.ugckit.sticker.ElementContainerView;

import melrelor.overlay.BaseStickerElement;

/**
 * A text tag on the edited picture, placed by its offset (move) from the centre of the container's
 * editor rect. Moves set before the tag is added take effect when it is added, later ones on
 * applyTransform. An unconfirmed tag (the day's default tip) is dropped when an editor is
 * cancelled and is not saved; a quiet tag is added without being selected.
 */
public class PicElement extends BaseStickerElement {

    private final EditTextTagView editTextTagView;
    private final boolean confirmed;
    private boolean skipNextSelect;
    private float moveX;
    private float moveY;
    private Rect editRect;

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

    @Override
    public void attach(ElementContainerView containerView) {
        RectF editor = editorRect(containerView);
        posX = editor.centerX() + moveX;
        posY = editor.centerY() + moveY;
        super.attach(containerView);
        if (getLayer() > 0) {
            contentView.bringToFront();
            decoration.bringToFront();
        }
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

    /** The offset of the centre from the editor rect's centre, as it stands now. */
    public float getMoveX() {
        return container == null ? moveX : posX - editorRect(container).centerX();
    }

    public float getMoveY() {
        return container == null ? moveY : posY - editorRect(container).centerY();
    }

    public void setMoveX(float moveX) {
        this.moveX = moveX;
    }

    public void setMoveY(float moveY) {
        this.moveY = moveY;
    }

    /** Tags with a higher order are kept above the stickers added before them. */
    public void setZOrder(int zOrder) {
        setLayer(zOrder);
    }

    /** Back to no offset, no scale and no rotation; applyTransform places it. */
    public void resetTransform() {
        moveX = 0;
        moveY = 0;
        scale = 1f;
        rotation = 0;
    }

    /** Places the tag at its offset from the editor rect's centre. */
    public void applyTransform() {
        if (container == null) {
            return;
        }
        RectF editor = editorRect(container);
        posX = editor.centerX() + moveX;
        posY = editor.centerY() + moveY;
        updateLayout();
    }

    /** The tag's frame in the container, scaled, not rotated. */
    public RectF getElementRect() {
        return getFrameRect();
    }

    /** The edit rect saved with the tag, else its frame in whole pixels. */
    public Rect getEditRect() {
        if (editRect != null) {
            return editRect;
        }
        RectF frame = getFrameRect();
        return new Rect(Math.round(frame.left), Math.round(frame.top), Math.round(frame.right), Math.round(frame.bottom));
    }

    public void setEditRect(Rect editRect) {
        this.editRect = editRect;
    }

    /** The container's editor rect, or the whole container while none is set. */
    private static RectF editorRect(ElementContainerView view) {
        RectF rect = view.getEditorRect();
        return rect != null ? rect : new RectF(0, 0, view.getWidth(), view.getHeight());
    }
}
