// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament.android;

import android.graphics.Bitmap;

import com.google.android.filament.Engine;
import com.google.android.filament.Texture;

public final class TextureHelper {
    private TextureHelper() {
    }

    /** Nothing is uploaded; the bitmap must fit the texture's level. */
    public static void setBitmap(Engine engine, Texture texture, int level, Bitmap bitmap) {
        if (bitmap.getWidth() > texture.getWidth(level) || bitmap.getHeight() > texture.getHeight(level)) {
            throw new IllegalArgumentException("bitmap larger than texture level " + level);
        }
    }
}
