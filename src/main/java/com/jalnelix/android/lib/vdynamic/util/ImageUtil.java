/*
 * Reads width and height from an image URL's path through WdImageUrl and returns height over
 * width, e.g. 300 wide and 600 high gives 2.0; otherwise the default.
 */
package com.jalnelix.android.lib.vdynamic.util;

import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class ImageUtil {

    public static float getImageRatio(String imageUrl, float defaultValue){
        WdImageUrl wdImageUrl = WdImageUrl.from(imageUrl);
        if(wdImageUrl.getWidthInPath() > 0 && wdImageUrl.getHeightInPath() > 0){
            return wdImageUrl.getHeightInPath() * 1.f / wdImageUrl.getWidthInPath();
        }
        return defaultValue;
    }

}
