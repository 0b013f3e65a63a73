package com.jalnelix.live.push.func.stream;

import android.content.Context;

import com.jalnelix.live.push.func.util.LiveLogger;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.WatermarkSetting;

import java.net.URISyntaxException;

/**
 * The push stream's settings: hardware encoding, the front camera with continuous focus at a
 * 16:9 medium preview, the microphone, no watermark, and a 480p stream published to the given
 * address.
 */
public final class StreamConfig {

    private final AVCodecType codecType = AVCodecType.HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC;
    private final CameraStreamingSetting cameraSetting;
    private final MicrophoneStreamingSetting microphoneSetting;
    private final WatermarkSetting watermarkSetting;
    private final StreamingProfile streamingProfile;

    private StreamConfig(Context context, String publishUrl) {
        cameraSetting = new CameraStreamingSetting()
                .setCameraFacingId(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)
                .setContinuousFocusModeEnabled(true)
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);
        microphoneSetting = new MicrophoneStreamingSetting();
        watermarkSetting = null;
        streamingProfile = new StreamingProfile()
                .setVideoQuality(StreamingProfile.VIDEO_QUALITY_MEDIUM2)
                .setAudioQuality(StreamingProfile.AUDIO_QUALITY_MEDIUM2)
                .setEncodingSizeLevel(StreamingProfile.VIDEO_ENCODING_HEIGHT_480);
        try {
            streamingProfile.setPublishUrl(publishUrl);
        } catch (URISyntaxException e) {
            LiveLogger.log("bad publish address: " + publishUrl);
        }
    }

    public static StreamConfig create(Context context, String publishUrl) {
        return new StreamConfig(context, publishUrl);
    }

    public AVCodecType getCodecType() {
        return codecType;
    }

    public CameraStreamingSetting getCameraSetting() {
        return cameraSetting;
    }

    public MicrophoneStreamingSetting getMicrophoneSetting() {
        return microphoneSetting;
    }

    public WatermarkSetting getWatermarkSetting() {
        return watermarkSetting;
    }

    public StreamingProfile getStreamingProfile() {
        return streamingProfile;
    }
}
