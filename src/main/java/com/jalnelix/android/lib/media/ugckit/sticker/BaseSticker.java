package com.jalnelix.android.lib.media.ugckit.sticker;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.ViewGroup;

/**
 * A StickerElement seen through the names of the framework.sticker stickers: the centre is (x, y),
 * the frame frameRect, the container parentLayout, and the hooks render, applyTransform,
 * onSelected, onDeselected, the action button and toBitmap. The names are kept in step with the
 * element's own, so these stickers sit in the same containers as the others.
 */
public abstract class BaseSticker extends StickerElement {

    protected float x;
    protected float y;
    protected RectF frameRect = new RectF();
    protected ViewGroup parentLayout;
    protected DecorationView decorationView;

    public BaseSticker() {
        super();
    }

    public BaseSticker(float width, float height) {
        super(width, height);
    }

    @Override
    public void attach(ElementContainerView containerView) {
        parentLayout = containerView;
        posX = x;
        posY = y;
        super.attach(containerView);
    }

    @Override
    protected DecorationView createDecorationView() {
        decorationView = super.createDecorationView();
        return decorationView;
    }

    @Override
    protected void onAdded() {
        render();
    }

    /** Lays the sticker out once it is in its container. */
    protected void render() {
        applyTransform();
    }

    /** Places the content and the frame at (x, y) with the scale, rotation and alpha. */
    public void applyTransform() {
        posX = x;
        posY = y;
        super.updateLayout();
    }

    @Override
    public void updateLayout() {
        x = posX;
        y = posY;
        applyTransform();
        frameRect.set(getFrameRect());
    }

    @Override
    public void showDecoration() {
        super.showDecoration();
        onSelected();
    }

    @Override
    public void hideDecoration() {
        super.hideDecoration();
        onDeselected();
    }

    public void onSelected() {
    }

    public void onDeselected() {
    }

    /** The content's frame in the container, scaled, not rotated. */
    public RectF getContentBounds() {
        return getFrameRect();
    }

    protected boolean hasActionButton() {
        return false;
    }

    @Override
    protected boolean hasEditButton() {
        return hasActionButton();
    }

    protected RectF getActionRect() {
        return super.getEditButtonRect();
    }

    @Override
    protected RectF getEditButtonRect() {
        return getActionRect();
    }

    public void onActionClick() {
    }

    @Override
    public void onEditButtonClick() {
        onActionClick();
    }

    protected boolean hasCustomLayout() {
        return false;
    }

    @Override
    protected boolean isTextElement() {
        return hasCustomLayout();
    }

    public Bitmap toBitmap() {
        return super.getElementBitmap();
    }

    @Override
    public Bitmap getElementBitmap() {
        return toBitmap();
    }
}
