package com.jalnelix.android.lib.imagecompress.base.error;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;

/** The source's format is not one the compressor reads; the message carries its header bytes. */
public class FormatNotSupportException extends Exception {

    private final ImageFormat format;

    public FormatNotSupportException(ImageFormat format, String fingerPrint) {
        super("Image format " + format + " not support. " + fingerPrint);
        this.format = format;
    }

    public ImageFormat getFormat() {
        return format;
    }
}
