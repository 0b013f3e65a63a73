/*
 * Default hooks that a business supplies for image editing: the output pixel limit from cloud
 * config, the next-button text, the compression flag and the business scope. ImageEditService
 * turns these values into editor extras.
 */
package com.jalnelix.android.lib.media.image;

import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.flow.CaptureConfig;

// 图片编辑的业务配置接口
public interface ImageEditConfig extends CaptureConfig {


    static final int DEFAULT_MAX_PIXEL = 10000;

    default int getMaxPhotoPixel() {
        return CloudConfig2.getInt("outputImagePixelWidth", DEFAULT_MAX_PIXEL);
    }

    default String getEditNextText() {
        return "下一步";
    }

    default boolean getMakeCompress() {
        return false;
    }

    default String getScope() {
        return "follow";
    }

    /**
     * Static copy of the lookup in getMaxPhotoPixel(), for callers that have no config instance.
     */
    public static int loadMaxPhotoPixel() {
        return CloudConfig2.getInt("outputImagePixelWidth", DEFAULT_MAX_PIXEL);
    }

}
