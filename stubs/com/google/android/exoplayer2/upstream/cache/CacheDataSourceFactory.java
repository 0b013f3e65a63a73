// Stand-in for ExoPlayer 2.11's CacheDataSourceFactory (com.google.android.exoplayer2.upstream.cache): a range fully in the cache is read from its span file, anything else from upstream.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class CacheDataSourceFactory implements DataSource.Factory {
    private final Cache cache;
    private final DataSource.Factory upstreamFactory;

    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public DataSource createDataSource() {
        final DataSource upstream = upstreamFactory.createDataSource();
        return new DataSource() {
            private RandomAccessFile spanFile;
            private long remaining;
            private boolean fromUpstream;
            private Uri uri;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                uri = dataSpec.uri;
                String key = CacheUtil.DEFAULT_CACHE_KEY_FACTORY.buildCacheKey(dataSpec);
                for (CacheSpan span : cache.getCachedSpans(key)) {
                    long spanEnd = span.position + span.length;
                    boolean covers = span.position <= dataSpec.position && (dataSpec.length == C.LENGTH_UNSET
                            ? spanEnd == cache.getContentLength(key) : dataSpec.position + dataSpec.length <= spanEnd);
                    if (covers) {
                        spanFile = new RandomAccessFile(span.file, "r");
                        spanFile.seek(dataSpec.position - span.position);
                        remaining = dataSpec.length == C.LENGTH_UNSET ? spanEnd - dataSpec.position : dataSpec.length;
                        return remaining;
                    }
                }
                fromUpstream = true;
                return upstream.open(dataSpec);
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                if (fromUpstream) {
                    return upstream.read(buffer, offset, readLength);
                }
                if (remaining == 0) {
                    return -1;
                }
                int read = spanFile.read(buffer, offset, (int) Math.min(readLength, remaining));
                if (read > 0) {
                    remaining -= read;
                }
                return read;
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() throws IOException {
                if (fromUpstream) {
                    fromUpstream = false;
                    upstream.close();
                } else if (spanFile != null) {
                    spanFile.close();
                    spanFile = null;
                }
            }
        };
    }
}
