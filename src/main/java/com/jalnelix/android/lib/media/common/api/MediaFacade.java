/*
 * Static entry point for media compression that hands out compressor instances.
 */
package com.jalnelix.android.lib.media.common.api;

import com.jalnelix.android.lib.media.common.api.compress.DefaultMediaCompressor;
import com.jalnelix.android.lib.media.common.api.compress.IMediaCompressor;

public class MediaFacade {

    /**
     * Builds a new DefaultMediaCompressor on every call; nothing is cached.
     */
    public static IMediaCompressor getMediaCompress() {
        return new DefaultMediaCompressor();
    }

}
