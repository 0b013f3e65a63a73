package com.qualator.lib.imagehunter;

import android.graphics.Bitmap;

/**
 * Bitmap configuration a hunter decodes into.
 */
public enum Format {
    ARGB_8888(Bitmap.Config.ARGB_8888),
    RGB_565(Bitmap.Config.RGB_565);

    private final Bitmap.Config config;

    Format(Bitmap.Config config) {
        this.config = config;
    }

    public Bitmap.Config getConfig() {
        return config;
    }
}
