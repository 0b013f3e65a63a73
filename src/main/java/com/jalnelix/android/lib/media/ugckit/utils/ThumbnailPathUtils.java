package com.jalnelix.android.lib.media.ugckit.utils;

import com.jalnelix.android.lib.media.base.util.CacheFileManager;

import java.io.File;

/**
 * Path of the thumbnail file made for a media file: in the thumbnail cache, named after the source file.
 */
public class ThumbnailPathUtils {

    public static String buildThumbnailPath(String sourcePath) {
        return CacheFileManager.createThumbnailPath(new File(sourcePath).getName());
    }
}
