package com.jalnelix.android.lib.imagecompress.base.source;

import com.jalnelix.android.lib.imagecompress.base.memory.CompressInputStream;

/**
 * An encoded image (file or stream bytes) to be decoded.
 */
public class EncodeImageSource {

    private final CompressInputStream inputStream;

    public EncodeImageSource(CompressInputStream inputStream) {
        this.inputStream = inputStream;
    }

    public CompressInputStream getInputStream() {
        return inputStream;
    }
}
