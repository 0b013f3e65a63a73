// Stand-in for ExoPlayer 2.11's AudioSink (com.google.android.exoplayer2.audio): where decoded audio goes.
package com.google.android.exoplayer2.audio;

public interface AudioSink {
}
