/*
 * Lists image formats, each pairing a MIME type with the leading byte values that identify it;
 * both JPEG entries share one MIME type, as do both TIFF entries.
 */
package com.jalnelix.android.lib.media.image.data;

public enum ImageFormat {
    JPEG("image/jpeg", new int[]{0xff, 0xd8, 0xff, 0xe0}),
    JPEG_CANON("image/jpeg", new int[]{0xff, 0xd8, 0xff, 0xe1}),
    PNG("image/png", new int[]{0x89, 0x50, 0x4e, 0x47}),
    BMP("image/bmp", new int[]{0x42, 0x4d}),
    GIF("image/gif", new int[]{0x47, 0x49, 0x46}),
    WEBP("image/webp", new int[]{0x52, 0x49, 0x46}),
    TIFF("image/tiff", new int[]{0x49, 0x49, 0x2A, 0x00}),
    TIFF2("image/tiff", new int[]{0x4D, 0x4D, 0x00, 0x2A}),
    UNKNOWN("image/unknown", new int[]{0xFFFFFF01});

    String mimeType;
    int[] headerBytes;

    ImageFormat(String mimeType, int[] headerBytes) {
        this.mimeType = mimeType;
        this.headerBytes = headerBytes;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes the constant for
     * every user.
     */
    public int[] getHeaderBytes() {
        return headerBytes;
    }

    public String getMimeType() {
        return mimeType;
    }
}
