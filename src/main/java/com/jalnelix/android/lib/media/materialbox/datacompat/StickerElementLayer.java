package com.jalnelix.android.lib.media.materialbox.datacompat;

import java.io.Serializable;

/**
 * Drawing layer of a sticker, kept with its view info so the sticker returns to the same layer
 * when it is restored. Higher layers draw on top.
 */
public class StickerElementLayer implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int layer;

    public StickerElementLayer(int layer) {
        this.layer = layer;
    }

    public StickerElementLayer(StickerElementLayer other) {
        this(other == null ? 0 : other.layer);
    }

    public int getLayer() {
        return layer;
    }

    @Override
    public String toString() {
        return "StickerElementLayer{layer=" + layer + '}';
    }
}
