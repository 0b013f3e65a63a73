package com.jalnelix.android.lib.imagecompress.base.error;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;

/** No decoder is registered for the source's format. */
public class DecoderNotSupportException extends Exception {

    public DecoderNotSupportException(ImageFormat format) {
        super("No decoder for format: " + format);
    }
}
