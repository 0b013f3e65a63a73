package com.qualator.lib.imagehunter.interfaces;

import android.graphics.Bitmap;

/**
 * Changes a decoded bitmap before it is shown.
 */
public interface ITransformation {
    Bitmap transform(Bitmap source, int outWidth, int outHeight);

    String key();
}
