package com.jalnelix.android.lib.imagecompress.base.format;

/**
 * Image formats the compressor knows, each with the extension its output files get.
 */
public enum ImageFormat {
    JPEG(".jpg"),
    PNG(".png"),
    WEBP(".webp"),
    GIF(".gif"),
    BMP(".bmp"),
    HEIF(".heic"),
    UNKNOWN("");

    public final String fileExtension;

    ImageFormat(String fileExtension) {
        this.fileExtension = fileExtension;
    }
}
