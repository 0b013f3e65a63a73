/*
 * Returns the constant encoding name when needContentEncoding is true and null otherwise; the
 * Context argument is never read.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

final class ContentEncodingHelper {
    private static final String GZIP_ENCODING_NAME = "GLZip";

    public static String getContentEncoding(Context context, boolean needContentEncoding) {
        if (needContentEncoding) {
            return GZIP_ENCODING_NAME;
        } else {
            return null;
        }
    }
}
