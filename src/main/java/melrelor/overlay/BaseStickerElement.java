/*
 * Exposes the protected transform state of StickerElement through public getters and setters, so
 * code outside the sticker hierarchy can read and restore a sticker's placement. That state is
 * position, scale, alpha, rotation, size and bounds. Every setter only stores its value; none of
 * them triggers a layout update.
 */
package melrelor.overlay;

import android.graphics.Rect;

import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;

public abstract class BaseStickerElement extends StickerElement {

    public BaseStickerElement() {
        super();
    }

    public BaseStickerElement(float x, float y) {
        super(x, y);
    }

    /**
     * Truncates each float edge toward zero into a fresh Rect, so left 10.7 becomes 10. Changing
     * the returned Rect leaves bounds untouched.
     */
    public Rect getBounds() {
        return new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    }

    /**
     * A null rect is ignored and bounds keeps its previous value. Otherwise the int edges are
     * copied into bounds.
     */
    public void setBounds(Rect rect) {
        if (rect != null) {
            bounds.set(rect);
        }
    }


    public float getPosX() {
        return posX;
    }

    public void setPosX(float x) {
        this.posX = x;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float y) {
        this.posY = y;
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

    public void setRotation(float rotateAngle) {
        rotation = rotateAngle;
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
