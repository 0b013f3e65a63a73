package com.jalnelix.android.lib.imagecompress.base.decoder;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;
import com.jalnelix.android.lib.imagecompress.base.source.EncodeImageSource;

import java.io.IOException;

/**
 * Decodes an encoded image: preDecode reads only its header (size, orientation, how it will be
 * decoded), decode reads the pixels. The source is rewound between the two.
 */
public interface ImageDecoder {

    PreDecodeImageInfo preDecode(EncodeImageSource source, ImageFormat format, CompressOptions options)
            throws IOException;

    DecodeImageSource decode(EncodeImageSource source, ImageFormat format, CompressOptions options,
                             PreDecodeImageInfo info) throws IOException;
}
