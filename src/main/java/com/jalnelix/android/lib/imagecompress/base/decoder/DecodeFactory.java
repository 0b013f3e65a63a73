package com.jalnelix.android.lib.imagecompress.base.decoder;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;

/**
 * Gives the decoder of a format (null when none reads it). Each manager works on its own copy.
 */
public interface DecodeFactory extends Cloneable {

    ImageDecoder getDecoder(ImageFormat format);

    DecodeFactory clone();
}
