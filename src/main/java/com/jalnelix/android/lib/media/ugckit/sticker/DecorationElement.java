package com.jalnelix.android.lib.media.ugckit.sticker;

import android.view.View;

/**
 * What the sticker panels hand to a container: an element with a content view. Every element is a
 * StickerElement, which holds the placing and editing.
 */
public abstract class DecorationElement {

    /** The view the element shows; its tag carries the element's material. */
    public View contentView;

    DecorationElement() {
    }
}
