/*
 * Exposes the base sticker's position, scale, rotation, alpha and size fields through plain
 * getters and setters, and returns the frame rect as an integer Rect.
 */
package framework.sticker;

import android.graphics.Rect;

import com.jalnelix.android.lib.media.ugckit.sticker.BaseSticker;

/**
 * Sticker with accessors for position, size, scale, rotation and alpha.
 */
public abstract class StickerElement extends BaseSticker {

    public StickerElement() {
        super();
    }

    public StickerElement(float tx, float ty) {
        super(tx, ty);
    }

    /**
     * The int cast truncates each edge toward zero, so 10.7 becomes 10 and -3.2 becomes -3.
     */
    public Rect getRect() {
        return new Rect((int) frameRect.left, (int) frameRect.top, (int) frameRect.right, (int) frameRect.bottom);
    }

    public float getX() {
        return x;
    }

    /**
     * These setters only assign the field; none of them updates the view's layout or transform.
     */
    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

}
