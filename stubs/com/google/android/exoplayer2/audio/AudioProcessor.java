// Stand-in for ExoPlayer 2.11's AudioProcessor (com.google.android.exoplayer2.audio): a step on the audio output path.
package com.google.android.exoplayer2.audio;

public interface AudioProcessor {
}
