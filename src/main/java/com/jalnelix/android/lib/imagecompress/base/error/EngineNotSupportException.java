package com.jalnelix.android.lib.imagecompress.base.error;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;

/** No compress engine is registered for the output format. */
public class EngineNotSupportException extends Exception {

    public EngineNotSupportException(ImageFormat format) {
        super("No compress engine for format: " + format);
    }
}
