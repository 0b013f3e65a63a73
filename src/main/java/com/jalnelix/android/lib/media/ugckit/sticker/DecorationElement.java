package com.jalnelix.android.lib.media.ugckit.sticker;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A sticker placed by its offset (moveX, moveY) from the centre of the container's editor rect,
 * which also remembers the edit rect it was placed in. Moves set before the sticker is added take
 * effect when it is added, later ones on applyTransform; without a move it keeps its position.
 */
public abstract class DecorationElement extends StickerElement {

    private float moveX;
    private float moveY;
    private Rect editRect;
    /** Whether a move was given; otherwise the sticker keeps the position set on it. */
    private boolean moveSet;

    public DecorationElement() {
    }

    public DecorationElement(float width, float height) {
        super(width, height);
    }

    @Override
    public void attach(ElementContainerView containerView) {
        if (moveSet) {
            RectF editor = editorRect(containerView);
            posX = editor.centerX() + moveX;
            posY = editor.centerY() + moveY;
        }
        super.attach(containerView);
        if (getLayer() > 0) {
            contentView.bringToFront();
            decoration.bringToFront();
        }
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
        moveSet = true;
    }

    public void setMoveY(float moveY) {
        this.moveY = moveY;
        moveSet = true;
    }

    public void setScale(float scale) {
        this.scale = scale;
        updateLayout();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        updateLayout();
    }

    /** Stickers with a higher order are kept above those added before them. */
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

    /** Places the sticker at its offset from the editor rect's centre. */
    public void applyTransform() {
        if (container == null) {
            return;
        }
        RectF editor = editorRect(container);
        posX = editor.centerX() + moveX;
        posY = editor.centerY() + moveY;
        updateLayout();
    }

    /** The container's editor rect, or the whole container while none is set. */
    private static RectF editorRect(ElementContainerView view) {
        RectF rect = view.getEditorRect();
        return rect != null ? rect : new RectF(0, 0, view.getWidth(), view.getHeight());
    }

    /** The sticker's frame in the container, scaled, not rotated. */
    public RectF getElementRect() {
        return getFrameRect();
    }

    /** The edit rect saved with the sticker, else its frame in whole pixels. */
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
}
