// Stand-in for ExoPlayer 2.11's MediaCodecAudioRenderer (com.google.android.exoplayer2.audio): an audio renderer; decoders are not rebuilt.
package com.google.android.exoplayer2.audio;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.util.MediaClock;

public class MediaCodecAudioRenderer implements Renderer, MediaClock {
    private final Context context;
    private final MediaCodecSelector mediaCodecSelector;
    private long positionUs;

    public MediaCodecAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector) {
        this.context = context;
        this.mediaCodecSelector = mediaCodecSelector;
    }

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_AUDIO;
    }

    /** The clock of the audio this renderer plays. */
    public MediaClock getMediaClock() {
        return this;
    }

    @Override
    public long getPositionUs() {
        return positionUs;
    }
}
