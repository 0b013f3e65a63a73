package com.jalnelix.android.lib.imagecompress.base.source;

/**
 * A decoded image ready to be compressed.
 */
public class DecodeImageSource {

    private final BitmapImageData imageData;

    public DecodeImageSource(BitmapImageData imageData) {
        this.imageData = imageData;
    }

    public BitmapImageData getImageData() {
        return imageData;
    }

    public void close() {
        imageData.release();
    }
}
