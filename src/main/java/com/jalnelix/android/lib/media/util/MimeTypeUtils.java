/*
 * Maps a path's lowercased extension to a MIME type through Android's MimeTypeMap, giving an empty
 * string for an empty path or a path with no extension.
 */
package com.jalnelix.android.lib.media.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.chromium.base.FileUtils;

public class MimeTypeUtils {

    public static String getMimeType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String extension = FileUtils.getExtension(path);
        if (!TextUtils.isEmpty(extension)) {
            // An extension that MimeTypeMap does not recognize returns null here, not an empty
            // string.
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return "";
    }
}
