package com.jalnelix.android.lib.imagecompress.base.engine;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;

/**
 * Gives the engine that writes a format (null when none does). Each manager works on its own copy.
 */
public interface CompressEngineFactory extends Cloneable {

    CompressEngine getCompressEngine(ImageFormat format);

    CompressEngineFactory clone();
}
