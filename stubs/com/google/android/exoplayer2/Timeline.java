// Stand-in for ExoPlayer 2.11's Timeline (com.google.android.exoplayer2): the structure of what is played.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
