/*
 * Default settings for a media choose step, built on CaptureConfig. Each getter returns a constant
 * that an implementer can override. The numbers match what PickerConfig sets in its constructor
 * and in reset: 3 rows, durations of 3 and 1200, 9 images and 1 video.
 */
package com.jalnelix.android.lib.media.choose;

import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.CaptureConfig;

public interface ChooseConfig extends CaptureConfig {


    int PICKER_ROW_COUNT = 3;
    int MAX_IMAGE_HEIGHT = 5120;
    int MAX_IMAGE_WIDTH = 5120;
    int MIN_IMAGE_HEIGHT = 0;
    int MIN_IMAGE_WIDTH = 0;
    int MAX_IMAGE_COUNT = 9;
    int MAX_VIDEO_COUNT = 1;
    int MIN_VIDEO_DURATION = 3;
    int MAX_VIDEO_DURATION = 1200;

    default WDMediaAssetType getMediaAssetType() {
        return WDMediaAssetType.ALL;
    }

    default boolean isShowGif() {
        return false;
    }

    default int getPickerRowCount() {
        return PICKER_ROW_COUNT;
    }

    default int getMaxImageHeight() {
        return MAX_IMAGE_HEIGHT;
    }

    default int getMaxImageWidth() {
        return MAX_IMAGE_WIDTH;
    }

    default int getMinImageHeight() {
        return MIN_IMAGE_HEIGHT;
    }

    default int getMinImageWidth() {
        return MIN_IMAGE_WIDTH;
    }

    default int getMaxImageCount() {
        return MAX_IMAGE_COUNT;
    }

    default int getMaxVideoCount() {
        return MAX_VIDEO_COUNT;
    }

    default int getMinSelectVideoDuration() {
        return MIN_VIDEO_DURATION;
    }

    default int getMaxSelectVideoDuration() {
        return MAX_VIDEO_DURATION;
    }

    /**
     * PickerCaptureImp compares this value with "follow" and "circle". Any other value makes it
     * skip the new choose view.
     */
    default String getScope() {
        return "follow";
    }
}
