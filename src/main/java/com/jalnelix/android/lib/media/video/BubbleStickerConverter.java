package com.jalnelix.android.lib.media.video;

import com.jalnelix.android.lib.media.materialbox.effect.paster.TCPasterViewInfo;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;

import melrelor.overlay.FontBubbleSticker;

/**
 * Turns the text bubbles of a sticker container into StickerModels, drawn and placed like the
 * picture stickers; a bubble keeps no paster view info.
 */
class BubbleStickerConverter extends PasterStickerConverter {

    @Override
    boolean accepts(StickerElement element) {
        return element instanceof FontBubbleSticker;
    }

    @Override
    TCPasterViewInfo viewInfoOf(StickerElement element) {
        return null;
    }
}
