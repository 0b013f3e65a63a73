package com.jalnelix.android.wdb.main.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Reads an image's width to height ratio from its URL, where the image service puts the size in
 * the "w" and "h" query parameters.
 */
public final class ImageAspectUtil {
    private ImageAspectUtil() {
    }

    /**
     * @return width / height, or 1 when the URL carries no usable size
     */
    public static float getAspectRatio(String url) {
        if (TextUtils.isEmpty(url)) {
            return 1f;
        }
        try {
            Uri uri = Uri.parse(url);
            String width = uri.getQueryParameter("w");
            String height = uri.getQueryParameter("h");
            if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
                return 1f;
            }
            float w = Float.parseFloat(width);
            float h = Float.parseFloat(height);
            return (w > 0 && h > 0) ? w / h : 1f;
        } catch (RuntimeException e) {
            return 1f;
        }
    }
}
