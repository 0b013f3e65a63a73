// Stand-in for the Qiniu PLDroid media streaming SDK (com.qiniu.pili.droid.streaming), which no registry serves; the camera
// pusher is a device service not rebuilt here: the encoder the stream would use.
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC
}
