package com.jalnelix.android.lib.imagecompress.base.format;

/**
 * Tells an image's format from the first bytes of its data.
 */
public interface ImageFormatChecker {

    /** How many leading bytes determineFormat needs. */
    int getHeaderSize();

    /** The format of data starting with header (length bytes of it are valid); UNKNOWN if none. */
    ImageFormat determineFormat(byte[] header, int length);
}
