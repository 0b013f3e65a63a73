// Stand-in for ExoPlayer 2.11's DrmSessionManager (com.google.android.exoplayer2.drm): protected content is not played here.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
