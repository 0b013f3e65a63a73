package com.jalnelix.android.lib.media.image.ui.widget;

import android.view.View;

import melrelor.overlay.BaseStickerElement;

/**
 * A picture tag on the edit page's sticker container: it shows the tag view it is made with.
 * Savers and mergers of pasters and bubbles pass over it, since tags are stored on their own.
 */
public class PicElement extends BaseStickerElement {

    private final View content;

    public PicElement(View content) {
        this.content = content;
    }

    @Override
    protected View createContentView() {
        return content;
    }
}
