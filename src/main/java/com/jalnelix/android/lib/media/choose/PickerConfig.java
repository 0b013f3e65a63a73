/*
 * Picker configuration contract whose default methods return the constants declared here, so an
 * implementer overrides only what differs. The defaults are the follow scope, all asset types,
 * GIFs hidden, three columns, and the count, size and duration bounds below.
 */
package com.jalnelix.android.lib.media.choose;

import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.FlowConfig;
import com.jalnelix.android.lib.media.choose.data.PickerScopes;

public interface PickerConfig extends FlowConfig {

    int PICKER_ROW_COUNT = 3;
    /**
     * Durations are in seconds: 20 * 60 = 1200 matches the default maxVideoSeconds in
     * ChooseOptions, and the minimum of 3 matches minVideoSeconds.
     */
    int MAX_SELECT_VIDEO_DURATION = 20 * 60;
    int MIN_SELECT_VIDEO_DURATION = 3;
    int MAX_IMAGE_WIDTH = 5120;
    int MAX_IMAGE_HEIGHT = 5120;
    int MIN_IMAGE_WIDTH = 0;
    int MIN_IMAGE_HEIGHT = 0;
    /**
     * By default one video or up to nine images; 9 equals the maxSelectCount that
     * ChooseOptions.reset restores.
     */
    int MAX_VIDEO_COUNT = 1;
    int MAX_IMAGE_COUNT = 9;

    /**
     * 限制显示范围，表示页面从哪里过来
     *
     * @return scope
     */
    default String getScope() {
        return PickerScopes.SCOPE_FOLLOW;
    }

    default WDMediaAssetType getMediaAssetType() {
        return WDMediaAssetType.ALL;
    }

    default boolean isShowGif() {
        return false;
    }

    default int getMaxImageWidth() {
        return MAX_IMAGE_WIDTH;
    }

    default int getMaxImageHeight() {
        return MAX_IMAGE_HEIGHT;
    }

    default int getMinImageWidth() {
        return MIN_IMAGE_WIDTH;
    }

    default int getMinImageHeight() {
        return MIN_IMAGE_HEIGHT;
    }

    default int getMaxVideoCount() {
        return MAX_VIDEO_COUNT;
    }

    default int getMaxImageCount() {
        return MAX_IMAGE_COUNT;
    }

    default int getPickerRowCount() {
        return PICKER_ROW_COUNT;
    }

    default int getMaxSelectVideoDuration() {
        return MAX_SELECT_VIDEO_DURATION;
    }

    default int getMinSelectVideoDuration() {
        return MIN_SELECT_VIDEO_DURATION;
    }
}
