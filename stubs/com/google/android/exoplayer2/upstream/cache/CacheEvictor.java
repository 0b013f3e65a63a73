// Stand-in for ExoPlayer 2.11's CacheEvictor (com.google.android.exoplayer2.upstream.cache).
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {
    void onSpanAdded(Cache cache, CacheSpan span);

    void onSpanRemoved(Cache cache, CacheSpan span);
}
