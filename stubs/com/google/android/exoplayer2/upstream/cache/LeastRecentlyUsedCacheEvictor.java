// Stand-in for ExoPlayer 2.11's LeastRecentlyUsedCacheEvictor (com.google.android.exoplayer2.upstream.cache): drops the oldest spans beyond maxBytes.
package com.google.android.exoplayer2.upstream.cache;

import java.util.ArrayDeque;

public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    private final long maxBytes;
    private final ArrayDeque<CacheSpan> spans = new ArrayDeque<>();
    private long currentSize;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public void onSpanAdded(Cache cache, CacheSpan span) {
        spans.addLast(span);
        currentSize += span.length;
        while (currentSize > maxBytes && !spans.isEmpty()) {
            cache.removeSpan(spans.peekFirst());
        }
    }

    @Override
    public void onSpanRemoved(Cache cache, CacheSpan span) {
        if (spans.remove(span)) {
            currentSize -= span.length;
        }
    }
}
