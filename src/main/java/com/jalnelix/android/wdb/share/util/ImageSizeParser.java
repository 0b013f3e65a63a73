/*
 * Estimates an image's width-to-height ratio from dimensions written into its URL path, such as
 * "_800_600" before the extension, and falls back to 1.0 when none can be read.
 */
package com.jalnelix.android.wdb.share.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageSizeParser {

    /**
     * Group 2 is the width and group 3 the height; the $ anchor ties the match to the end of the
     * path, and group 5 lets extra extensions follow, as in "a_800_600.jpg.webp".
     */
    private static final String IMAGE_SIZE_PATTERN = "(_(\\d+)_(\\d+)[^\\.]*)?\\.(jpeg|jpg|png|webp|gif|JPEG|JPG|PNG|WEBP|GIF)((.jpeg|.jpg|.png|" +
            ".webp|.gif|.JPEG|.JPG|" +
            ".PNG|.WEBP|.GIF)*)$";


    /**
     * 获取url图片的长宽比
     *
     * @param imgUrl 图片url
     */
    public static float getAspectRatio(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return 1.0f;
        }

        int[] imgSize = parseImageSize(Uri.parse(imgUrl));
        if (imgSize != null && imgSize.length == 2) {
            final int imgWidth = imgSize[0];
            final int imgHeight = imgSize[1];
            if (imgWidth > 0 && imgHeight > 0) {
                // Path "/p/a_800_600.jpg" gives 800 / 600 ≈ 1.333; a zero from a missing or
                // unparsable number falls through to 1.0.
                return imgWidth * 1.0f / imgHeight;
            }
        }
        return 1.0f;
    }

    /**
     * 解析图片uri
     *
     * @param uri 图片uri
     * @return [0]：图片宽度，[1]：图片高度
     */
    private static int[] parseImageSize(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            return null;
        }
        // Only the path is matched, so a query string such as "?w=100" plays no part.
        String url = uri.getPath();
        Pattern imgPathPattern = Pattern.compile(IMAGE_SIZE_PATTERN);
        Matcher matcher = imgPathPattern.matcher(url);
        // Stays {0, 0} when nothing matches, which getAspectRatio treats as unknown.
        int[] size = new int[2];
        if (matcher.find()) {
            final int widthSectionPosition = 2;
            final int heightSectionPosition = 3;
            final String widthStr = matcher.group(widthSectionPosition);
            final String heightStr = matcher.group(heightSectionPosition);
            if (!TextUtils.isEmpty(widthStr) && !TextUtils.isEmpty(heightStr)) {
                size[0] = parseIntOrDefault(widthStr, 0);
                size[1] = parseIntOrDefault(heightStr, 0);
            }
        }
        return size;
    }

    private static int parseIntOrDefault(String numberStr, int defVal) {
        try {
            return Integer.parseInt(numberStr);
        } catch (Exception e) {
            e.printStackTrace();
            // Overflowing values such as "99999999999" end here and count as 0.
            return defVal;
        }
    }
}
