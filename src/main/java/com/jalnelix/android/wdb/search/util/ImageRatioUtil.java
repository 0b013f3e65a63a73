/*
 * Estimates an image's width-to-height ratio from its URL: first from the size the image library
 * reads out of the URL path, otherwise by splitting the URL on underscores; 1 is the fallback
 * whenever no size is found.
 */
package com.jalnelix.android.wdb.search.util;

import android.text.TextUtils;

import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class ImageRatioUtil {

    /**
     * 计算图片的比例
     * @param imageUrl 图片地址
     * @return 图片的比例，默认为1
     */
    public static float getImageRatio(String imageUrl) {
        float ratio = 1f;

        if (TextUtils.isEmpty(imageUrl)) {
            return ratio;
        }

        WdImageUrl wdImageUrl = WdImageUrl.from(imageUrl);
        int width = wdImageUrl.getWidthInPath();
        int height = wdImageUrl.getHeightInPath();

        if (width != 0 && height != 0) {
            // Width gets +0.5 before the float divide: 300x200 gives 300.5/200 = 1.5025.
            ratio = (width + 0.5f) / height;
        } else {
            ratio = getRatioFromPath(imageUrl);
        }
        return ratio;
    }

    /**
     * url 切割 比例
     */
    public static float getRatioFromPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return 1f;
        }
        // 如果image url上没有wxh的形式  则切割url获取
        String [] urls = url.split("_");
        // Under three pieces there is no room for both a width and a height.
        if (urls == null || urls.length <= 2) {
            return 1f;
        }
        int index = -1;
        // 如果切割长度是3或5  比例是倒数第二位；如果是4 则为倒数第三位
        if (urls.length == 3 || urls.length == 5 ) {
            index = urls.length - 2;
        } else if (urls.length == 4){
            index = urls.length - 3;
        }

        if (index == -1) {
            return 1;
        }

        int imageWidth = 0;
        int imageHeight = 0;
        try {
            // e.g. "x_300_200.jpg" splits into 3 pieces, so index is 1: width 300, then "200.jpg"
            // cut at the dot gives height 200.
            imageWidth = Integer.parseInt(urls[index]);
            String subString = urls[index + 1];
            String [] subUrls = subString.split("\\.");
            imageHeight = Integer.valueOf(subUrls[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return 1f;
        }
        return (imageWidth + 0.5f) / imageHeight;
    }
}
