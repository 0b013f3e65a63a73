// Stand-in for ExoPlayer 2.11's MediaCodecSelector (com.google.android.exoplayer2.mediacodec): which decoder plays a format.
package com.google.android.exoplayer2.mediacodec;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
