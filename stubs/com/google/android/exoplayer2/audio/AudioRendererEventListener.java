// Stand-in for ExoPlayer 2.11's AudioRendererEventListener (com.google.android.exoplayer2.audio): hears an audio renderer's events.
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
}
