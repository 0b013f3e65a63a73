// Stand-in for ExoPlayer 2.11's Cache (com.google.android.exoplayer2.upstream.cache).
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.IOException;
import java.util.NavigableSet;

public interface Cache {
    NavigableSet<CacheSpan> getCachedSpans(String key);

    /** Stores length bytes read from file as the span of key that starts at position. */
    void commitFile(String key, long position, File file) throws IOException;

    File startFile(String key, long position) throws IOException;

    void removeSpan(CacheSpan span);

    /** The content length recorded for key, or C.LENGTH_UNSET. */
    long getContentLength(String key);

    void setContentLength(String key, long length);
}
