// Stand-in for ExoPlayer 2.11's TrackSelector (com.google.android.exoplayer2.trackselection).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
