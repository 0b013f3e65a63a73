// Stand-in for ExoPlayer 2.11's CacheUtil (com.google.android.exoplayer2.upstream.cache): measure, fill and clear the cached bytes of a range.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CacheUtil {

    public interface ProgressListener {
        void onProgress(long requestLength, long bytesCached, long newBytesCached);
    }

    public static final CacheKeyFactory DEFAULT_CACHE_KEY_FACTORY = new CacheKeyFactory() {
        @Override
        public String buildCacheKey(DataSpec dataSpec) {
            return dataSpec.key != null ? dataSpec.key : generateKey(dataSpec.uri);
        }
    };

    private CacheUtil() {
    }

    public static String generateKey(Uri uri) {
        return uri.toString();
    }

    /** Returns (requested length, or C.LENGTH_UNSET when unknown; bytes of it already cached). */
    public static Pair<Long, Long> getCached(DataSpec dataSpec, Cache cache, CacheKeyFactory cacheKeyFactory) {
        String key = cacheKeyFactory.buildCacheKey(dataSpec);
        long requestLength = requestLength(dataSpec, cache, key);
        return Pair.create(requestLength, cachedBytes(cache, key, dataSpec.position, requestLength));
    }

    /** Downloads the uncached parts of the range into the cache, reporting progress as it goes. */
    public static void cache(DataSpec dataSpec, Cache cache, CacheKeyFactory cacheKeyFactory, DataSource upstream,
            ProgressListener progressListener, AtomicBoolean isCanceled) throws IOException, InterruptedException {
        String key = cacheKeyFactory.buildCacheKey(dataSpec);
        long requestLength = requestLength(dataSpec, cache, key);
        long bytesCached = cachedBytes(cache, key, dataSpec.position, requestLength);
        long position = dataSpec.position + bytesCached;
        if (requestLength != C.LENGTH_UNSET && bytesCached >= requestLength) {
            if (progressListener != null) {
                progressListener.onProgress(requestLength, bytesCached, 0);
            }
            return;
        }
        long remaining = requestLength == C.LENGTH_UNSET ? C.LENGTH_UNSET : requestLength - bytesCached;
        DataSpec rest = new DataSpec(dataSpec.uri, position, remaining, key);
        File file = cache.startFile(key, position);
        long opened;
        try (FileOutputStream out = new FileOutputStream(file)) {
            opened = upstream.open(rest);
            if (dataSpec.length == C.LENGTH_UNSET && opened != C.LENGTH_UNSET) {
                cache.setContentLength(key, position + opened);
                requestLength = position + opened - dataSpec.position;
            }
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = upstream.read(buffer, 0, buffer.length)) != -1) {
                if (isCanceled != null && isCanceled.get()) {
                    throw new InterruptedException();
                }
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                out.write(buffer, 0, read);
                bytesCached += read;
                if (progressListener != null) {
                    progressListener.onProgress(requestLength, bytesCached, read);
                }
            }
        } finally {
            upstream.close();
        }
        if (file.length() > 0) {
            cache.commitFile(key, position, file);
        } else {
            file.delete();
        }
    }

    /** Removes every cached span of the range's key. */
    public static void remove(DataSpec dataSpec, Cache cache, CacheKeyFactory cacheKeyFactory) {
        String key = cacheKeyFactory.buildCacheKey(dataSpec);
        for (CacheSpan span : cache.getCachedSpans(key)) {
            cache.removeSpan(span);
        }
    }

    private static long requestLength(DataSpec dataSpec, Cache cache, String key) {
        if (dataSpec.length != C.LENGTH_UNSET) {
            return dataSpec.length;
        }
        long contentLength = cache.getContentLength(key);
        return contentLength == C.LENGTH_UNSET ? C.LENGTH_UNSET : contentLength - dataSpec.position;
    }

    /** Counts the cached bytes that continue without a gap from position. */
    private static long cachedBytes(Cache cache, String key, long position, long length) {
        long end = length == C.LENGTH_UNSET ? Long.MAX_VALUE : position + length;
        long covered = position;
        for (CacheSpan span : cache.getCachedSpans(key)) {
            if (span.position > covered) {
                break;
            }
            covered = Math.max(covered, Math.min(end, span.position + span.length));
            if (covered >= end) {
                break;
            }
        }
        return covered - position;
    }
}
