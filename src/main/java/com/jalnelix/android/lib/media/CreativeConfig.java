package com.jalnelix.android.lib.media;

import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.FlowConfig;
import com.jalnelix.android.lib.media.choose.ChooseConfig;
import com.jalnelix.android.lib.media.image.ImageEditConfig;
import com.jalnelix.android.lib.media.video.VideoCaptureConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one creation run: what may be picked and how many, the video limits, the
 * business that started it and what the pages show. Setters return the config for chaining.
 */
public class CreativeConfig implements ChooseConfig, ImageEditConfig, FlowConfig, VideoCaptureConfig {

    private String scope = "follow";
    private String businessFrom = "";
    private int selectMode;
    private WDMediaAssetType mediaAssetType = WDMediaAssetType.ALL;
    private boolean showGif;
    private int pickerRowCount = PICKER_ROW_COUNT;
    private int maxImageCount = MAX_IMAGE_COUNT;
    private int maxVideoCount = MAX_VIDEO_COUNT;
    private int maxTotalCount;
    private int maxSelectVideoDuration = MAX_VIDEO_DURATION;
    private int minSelectVideoDuration = MIN_VIDEO_DURATION;
    private int maxRecordVideoLength = 60;
    private int minRecordVideoLength = 3;
    private int maxCutterVideoLength = 60;
    private int minCutterVideoLength = 3;
    private int maxVideoBitrate;
    private int maxVideoFileSize;
    private boolean makeCompress;
    private boolean showProcessView = true;
    private boolean innerPlayInto;
    private boolean save2Disk;
    private boolean showPlayLib;
    private boolean showTemplate;
    private String editNextText = "下一步";
    private GifConfig gifConfig = new GifConfig();

    /**
     * The GIF cover made from a published video.
     */
    public static class GifConfig {
        private int fps;
        private int duration;
        private int width;
        private long gifBeginTime;
        private int videoWidth;
        private int videoHeight;

        public void setGifBeginTime(long gifBeginTime) {
            this.gifBeginTime = gifBeginTime;
        }

        public void setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
        }

        public void setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
        }

        /**
         * The GIF settings as the video upload's params; empty when no GIF was configured.
         */
        public Map<String, String> buildUploadParams() {
            Map<String, String> params = new HashMap<>();
            if (fps <= 0 || duration <= 0) {
                return params;
            }
            params.put("gifFps", String.valueOf(fps));
            params.put("gifDuration", String.valueOf(duration));
            params.put("gifWidth", String.valueOf(width));
            params.put("gifBeginTime", String.valueOf(gifBeginTime));
            params.put("videoWidth", String.valueOf(videoWidth));
            params.put("videoHeight", String.valueOf(videoHeight));
            return params;
        }

        GifConfig copy() {
            GifConfig copy = new GifConfig();
            copy.fps = fps;
            copy.duration = duration;
            copy.width = width;
            copy.gifBeginTime = gifBeginTime;
            copy.videoWidth = videoWidth;
            copy.videoHeight = videoHeight;
            return copy;
        }
    }

    public CreativeConfig copyConfig() {
        CreativeConfig copy = new CreativeConfig();
        copy.updateConfig(this);
        return copy;
    }

    /**
     * Takes over every setting of the other config.
     */
    public void updateConfig(CreativeConfig other) {
        if (other == null) {
            return;
        }
        scope = other.scope;
        businessFrom = other.businessFrom;
        selectMode = other.selectMode;
        mediaAssetType = other.mediaAssetType;
        showGif = other.showGif;
        pickerRowCount = other.pickerRowCount;
        maxImageCount = other.maxImageCount;
        maxVideoCount = other.maxVideoCount;
        maxTotalCount = other.maxTotalCount;
        maxSelectVideoDuration = other.maxSelectVideoDuration;
        minSelectVideoDuration = other.minSelectVideoDuration;
        maxRecordVideoLength = other.maxRecordVideoLength;
        minRecordVideoLength = other.minRecordVideoLength;
        maxCutterVideoLength = other.maxCutterVideoLength;
        minCutterVideoLength = other.minCutterVideoLength;
        maxVideoBitrate = other.maxVideoBitrate;
        maxVideoFileSize = other.maxVideoFileSize;
        makeCompress = other.makeCompress;
        showProcessView = other.showProcessView;
        innerPlayInto = other.innerPlayInto;
        save2Disk = other.save2Disk;
        showPlayLib = other.showPlayLib;
        showTemplate = other.showTemplate;
        editNextText = other.editNextText;
        gifConfig = other.gifConfig.copy();
    }

    public CreativeConfig configGif(int fps, int duration, int width) {
        gifConfig.fps = fps;
        gifConfig.duration = duration;
        gifConfig.width = width;
        return this;
    }

    public GifConfig getGifConfig() {
        return gifConfig;
    }

    @Override
    public String getScope() {
        return scope;
    }

    public CreativeConfig setScope(String scope) {
        this.scope = scope;
        return this;
    }

    public String getBusinessFrom() {
        return businessFrom;
    }

    public CreativeConfig setBusinessFrom(String businessFrom) {
        this.businessFrom = businessFrom;
        return this;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public CreativeConfig setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        return this;
    }

    @Override
    public WDMediaAssetType getMediaAssetType() {
        return mediaAssetType;
    }

    public CreativeConfig setMediaAssetType(WDMediaAssetType mediaAssetType) {
        this.mediaAssetType = mediaAssetType;
        return this;
    }

    @Override
    public boolean isShowGif() {
        return showGif;
    }

    public CreativeConfig setShowGif(boolean showGif) {
        this.showGif = showGif;
        return this;
    }

    @Override
    public int getPickerRowCount() {
        return pickerRowCount;
    }

    public CreativeConfig setPickerRowCount(int pickerRowCount) {
        this.pickerRowCount = pickerRowCount;
        return this;
    }

    @Override
    public int getMaxImageCount() {
        return maxImageCount;
    }

    public CreativeConfig setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
        return this;
    }

    @Override
    public int getMaxVideoCount() {
        return maxVideoCount;
    }

    public CreativeConfig setMaxVideoCount(int maxVideoCount) {
        this.maxVideoCount = maxVideoCount;
        return this;
    }

    public int getMaxTotalCount() {
        return maxTotalCount;
    }

    public CreativeConfig setMaxTotalCount(int maxTotalCount) {
        this.maxTotalCount = maxTotalCount;
        return this;
    }

    @Override
    public int getMaxSelectVideoDuration() {
        return maxSelectVideoDuration;
    }

    public CreativeConfig setMaxSelectVideoDuration(int maxSelectVideoDuration) {
        this.maxSelectVideoDuration = maxSelectVideoDuration;
        return this;
    }

    @Override
    public int getMinSelectVideoDuration() {
        return minSelectVideoDuration;
    }

    public CreativeConfig setMinSelectVideoDuration(int minSelectVideoDuration) {
        this.minSelectVideoDuration = minSelectVideoDuration;
        return this;
    }

    public int getMaxRecordVideoLength() {
        return maxRecordVideoLength;
    }

    public CreativeConfig setMaxRecordVideoLength(int maxRecordVideoLength) {
        this.maxRecordVideoLength = maxRecordVideoLength;
        return this;
    }

    public int getMinRecordVideoLength() {
        return minRecordVideoLength;
    }

    public CreativeConfig setMinRecordVideoLength(int minRecordVideoLength) {
        this.minRecordVideoLength = minRecordVideoLength;
        return this;
    }

    public int getMaxCutterVideoLength() {
        return maxCutterVideoLength;
    }

    public CreativeConfig setMaxCutterVideoLength(int maxCutterVideoLength) {
        this.maxCutterVideoLength = maxCutterVideoLength;
        return this;
    }

    public int getMinCutterVideoLength() {
        return minCutterVideoLength;
    }

    public CreativeConfig setMinCutterVideoLength(int minCutterVideoLength) {
        this.minCutterVideoLength = minCutterVideoLength;
        return this;
    }

    public int getMaxVideoBitrate() {
        return maxVideoBitrate;
    }

    public CreativeConfig setMaxVideoBitrate(int maxVideoBitrate) {
        this.maxVideoBitrate = maxVideoBitrate;
        return this;
    }

    public int getMaxVideoFileSize() {
        return maxVideoFileSize;
    }

    public CreativeConfig setMaxVideoFileSize(int maxVideoFileSize) {
        this.maxVideoFileSize = maxVideoFileSize;
        return this;
    }

    @Override
    public boolean getMakeCompress() {
        return makeCompress;
    }

    public CreativeConfig setMakeCompress(boolean makeCompress) {
        this.makeCompress = makeCompress;
        return this;
    }

    public boolean isShowProcessView() {
        return showProcessView;
    }

    public CreativeConfig setShowProcessView(boolean showProcessView) {
        this.showProcessView = showProcessView;
        return this;
    }

    public boolean isInnerPlayInto() {
        return innerPlayInto;
    }

    public CreativeConfig setInnerPlayInto(boolean innerPlayInto) {
        this.innerPlayInto = innerPlayInto;
        return this;
    }

    public boolean isSaveVideoToLocal() {
        return save2Disk;
    }

    public CreativeConfig setSave2Disk(boolean save2Disk) {
        this.save2Disk = save2Disk;
        return this;
    }

    public boolean isShowPlayLib() {
        return showPlayLib;
    }

    public boolean isShowTemplate() {
        return showTemplate;
    }

    /** The text of the editor's next button (IM sends with "发送"). */
    public CreativeConfig setEditNextText(String editNextText) {
        this.editNextText = editNextText;
        return this;
    }

    @Override
    public String getEditNextText() {
        return editNextText;
    }

    @Override
    public String toString() {
        return "CreativeConfig{scope=" + scope + ", from=" + businessFrom + ", selectMode=" + selectMode
                + ", type=" + mediaAssetType + ", maxImage=" + maxImageCount + ", maxVideo=" + maxVideoCount
                + ", maxTotal=" + maxTotalCount + "}";
    }
}
