package com.jalnelix.android.lib.media.video;

import com.jalnelix.android.lib.media.base.flow.CaptureConfig;

import melrelor.editor.EditSession;

/**
 * The settings the video steps (edit, one-film, generate) run with: lengths in seconds, bitrate,
 * file size and whether the result is saved to the gallery. The video SDK's licence and the
 * watermark have no value unless a business config gives one.
 */
public interface VideoCaptureConfig extends CaptureConfig {

    int getMaxRecordVideoLength();

    int getMinRecordVideoLength();

    int getMaxCutterVideoLength();

    int getMinCutterVideoLength();

    int getMaxVideoBitrate();

    int getMaxVideoFileSize();

    boolean isSaveVideoToLocal();

    default String getTxKey() {
        return null;
    }

    default String getTxLicense() {
        return null;
    }

    default String getLicenseExtra() {
        return null;
    }

    default int getRecordMode() {
        return 0;
    }

    default EditSession.FrameProvider getWaterMarkProvider() {
        return null;
    }
}
