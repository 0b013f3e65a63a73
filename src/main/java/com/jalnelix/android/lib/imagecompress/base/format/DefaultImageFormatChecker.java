package com.jalnelix.android.lib.imagecompress.base.format;

/**
 * Recognises JPEG, PNG, WebP, GIF, BMP and HEIF by their file signatures.
 */
public class DefaultImageFormatChecker implements ImageFormatChecker {

    private static final int HEADER_SIZE = 20;

    @Override
    public int getHeaderSize() {
        return HEADER_SIZE;
    }

    @Override
    public ImageFormat determineFormat(byte[] header, int length) {
        if (header == null || length <= 0) {
            return ImageFormat.UNKNOWN;
        }
        int n = Math.min(length, header.length);
        if (matches(header, n, 0, 0xFF, 0xD8, 0xFF)) {
            return ImageFormat.JPEG;
        }
        if (matches(header, n, 0, 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A)) {
            return ImageFormat.PNG;
        }
        if (matches(header, n, 0, 'R', 'I', 'F', 'F') && matches(header, n, 8, 'W', 'E', 'B', 'P')) {
            return ImageFormat.WEBP;
        }
        if (matches(header, n, 0, 'G', 'I', 'F', '8')) {
            return ImageFormat.GIF;
        }
        if (matches(header, n, 0, 'B', 'M')) {
            return ImageFormat.BMP;
        }
        if (matches(header, n, 4, 'f', 't', 'y', 'p') && (matches(header, n, 8, 'h', 'e', 'i', 'c')
                || matches(header, n, 8, 'h', 'e', 'i', 'x') || matches(header, n, 8, 'm', 'i', 'f', '1'))) {
            return ImageFormat.HEIF;
        }
        return ImageFormat.UNKNOWN;
    }

    private static boolean matches(byte[] header, int length, int offset, int... signature) {
        if (offset + signature.length > length) {
            return false;
        }
        for (int i = 0; i < signature.length; i++) {
            if ((header[offset + i] & 0xFF) != signature[i]) {
                return false;
            }
        }
        return true;
    }
}
