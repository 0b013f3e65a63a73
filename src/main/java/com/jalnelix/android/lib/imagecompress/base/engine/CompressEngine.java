package com.jalnelix.android.lib.imagecompress.base.engine;

import com.jalnelix.android.lib.imagecompress.base.memory.CompressOutputStream;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;

import java.io.IOException;

/**
 * Encodes a decoded image in one format: preCmpMemSize tells the memory compressing will take,
 * compressToOutputStream writes the image within the options' limits.
 */
public interface CompressEngine {

    long preCmpMemSize(DecodeImageSource source, CompressOptions options, CompressResult.OutputType outputType);

    EngineCompressInfo compressToOutputStream(DecodeImageSource source, CompressOptions options,
                                              CompressOutputStream outputStream) throws IOException;
}
