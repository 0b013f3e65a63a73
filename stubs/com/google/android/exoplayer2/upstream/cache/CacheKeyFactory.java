// Stand-in for ExoPlayer 2.11's CacheKeyFactory (com.google.android.exoplayer2.upstream.cache).
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSpec;

public interface CacheKeyFactory {
    String buildCacheKey(DataSpec dataSpec);
}
