// Stand-in for the Qiniu PLDroid media streaming SDK (com.qiniu.pili.droid.streaming), which no registry serves; the camera
// pusher is a device service not rebuilt here: where the stream is published and in which quality.
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {
    public static final int VIDEO_QUALITY_MEDIUM2 = 21;
    public static final int AUDIO_QUALITY_MEDIUM2 = 21;
    public static final int VIDEO_ENCODING_HEIGHT_480 = 1;

    private String publishUrl;
    private int videoQuality;
    private int audioQuality;
    private int encodingSizeLevel;

    /** The publish address must be a URI (rtmp://host/app/stream). */
    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        new URI(url);
        publishUrl = url;
        return this;
    }

    public StreamingProfile setVideoQuality(int quality) {
        videoQuality = quality;
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        audioQuality = quality;
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        encodingSizeLevel = level;
        return this;
    }
}
