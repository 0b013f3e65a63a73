/*
 * Pairs each image format with a MIME type and the leading byte values that a file of that format
 * starts with. Both JPEG constants share one MIME type, and so do both TIFF byte orders. UNKNOWN
 * has a single-element header array. The fields are package-visible, and the getter returns the
 * array itself.
 */
package com.jalnelix.android.lib.media.base.data;

import java.util.Arrays;

public enum ImageFormat {
    JPEG("image/jpeg", new int[]{ 0xFF, 0xD8, 0xFF, 0xE0 }),
    JPEG_CANON("image/jpeg", new int[]{ 0xFF, 0xD8, 0xFF, 0xE1 }),
    PNG("image/png", new int[]{ 0x89, 0x50, 0x4E, 0x47 }),
    BMP("image/bmp", new int[]{ 0x42, 0x4D }),
    GIF("image/gif", new int[]{ 0x47, 0x49, 0x46 }),
    WEBP("image/webp", new int[]{ 0x52, 0x49, 0x46 }),
    // little endian TIF
    TIFF("image/tiff", new int[]{ 0x49, 0x49, 0x2a, 0x00 }),
    // big endian TIF
    TIFF2("image/tiff", new int[]{ 0x4D, 0x4D, 0x00, 0x2A }),
    UNKNOWN("image/unknown", new int[]{ 0xFFFFFF01 });

    String mimeType;
    int[] headerBytes;

    ImageFormat(String mimeType, final int[] headerBytes) {
        this.mimeType = mimeType;
        this.headerBytes = headerBytes;
    }

    public int[] getHeaderBytes() {
        return headerBytes;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Enum's own toString adds the constant's name after the MIME type and the printed header
     * array.
     */
    @Override
    public String toString() {
        return "ImageFormat{" +
                "mimeType='" + mimeType + '\'' +
                ", headerBytes=" + Arrays.toString(headerBytes) +
                "} " + super.toString();
    }
}
