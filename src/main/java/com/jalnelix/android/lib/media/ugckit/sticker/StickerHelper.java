package com.jalnelix.android.lib.media.ugckit.sticker;

import android.content.Context;

/**
 * Set-up of the sticker views: sizes the decoration's buttons for the screen before a page adds
 * stickers.
 */
public final class StickerHelper {

    private StickerHelper() {
    }

    public static void init(Context context) {
        DecorationView.init(context.getResources());
    }
}
