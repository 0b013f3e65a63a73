package com.jalnelix.android.lib.media.ugckit.sticker;

/**
 * One touch gesture on a sticker: moving it with one finger, or scaling and rotating it with two
 * fingers or the decoration's scale button. The deltas are those of the latest move event.
 */
public class ElementGesture {
    public static final int TYPE_MOVE = 1;
    public static final int TYPE_SCALE_ROTATE = 2;

    private final StickerElement element;
    private final int type;
    float deltaX;
    float deltaY;
    float deltaScale = 1f;
    float deltaRotation;

    public ElementGesture(StickerElement element, int type) {
        this.element = element;
        this.type = type;
    }

    public StickerElement getElement() {
        return element;
    }

    public int getType() {
        return type;
    }

    public float getDeltaX() {
        return deltaX;
    }

    public float getDeltaY() {
        return deltaY;
    }

    public float getDeltaScale() {
        return deltaScale;
    }

    public float getDeltaRotation() {
        return deltaRotation;
    }
}
