/*
 * Fills the shared video disk cache for a URL ahead of playback and reports what the cache holds
 * for it. preload checks how many bytes are already cached and picks a byte count to fetch from
 * offset 0. It then downloads into the cache on the io executor and records a download speed in
 * Statistic when the target is reached. getCacheInformation and isCached read the cached length
 * and spans under the same key, which is derived from the URL, and clearCache and clearAllCache
 * remove entries. Downloads go through getDataSource, which uses Cronet when cloud config enables
 * it and the default HTTP stack otherwise.
 */
package com.jalnelix.android.lib.vdplayer.exo;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.CacheUtil;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.vdplayer.Statistic;
import com.jalnelix.android.lib.vdplayer.exo.cronet.CronetDataSourceFactory;
import com.jalnelix.android.lib.vdplayer.utils.CloudConfig;
import com.jalnelix.android.lib.vdplayer.utils.DebugConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreloadManager {


    private static final String TAG = "PreloadManager";

    /**
     * Default preload length in bytes (128 KB), used by the two-argument preload and by
     * clearCache. It is volatile so that a value set on one thread is seen by later calls from
     * another thread.
     */
    private static volatile long size = 128 * 1024;


    /**
     * 设置预加载大小  默认为 128k
     * @param size
     */
    public static void setPreloadSize(long size) {
        // Only preloads started after this call use the new value; a download already queued keeps
        // the length it captured.
        PreloadManager.size = size;
    }

    public static void preload(Context context, String url) {
        preload(context, url, size);
    }

    /**
     * Hands the URL to the player cache rather than the byte cache, with no backup URL.
     */
    public static void preloadMediaPlayer(Context context, String url) {
        MediaPreload.getInstance().preload(url, null, context);
    }

    /**
     * 预加载url 能加载的大小
     * 已缓存字节数不超过 length 时, 在已缓存字节数之上再加载 length
     * @param context
     * @param url
     * @param length
     */
    public static void preload(final Context context, final String url, long length) {
        if (DebugConfig.isDebug()) {
            Log.i(TAG, " preload url: " + url);
        }
        SimpleCache cache = VideoCacheManager.getCache(context);
        // The pair holds the content length and the bytes already cached for the key built from
        // the URL. This runs on the calling thread, before the download is queued.
        Pair<Long, Long> contentLengthAndBytesCached = CacheUtil.getCached(new DataSpec(Uri.parse(url)),
                cache,
                CacheUtil.DEFAULT_CACHE_KEY_FACTORY);
        if (contentLengthAndBytesCached != null) {
            Log.i(TAG, " already cached: " + contentLengthAndBytesCached.second);
        }
        long targetLength = length;
        // Example with a length of 128 KB: 50 KB cached gives a target of 178 KB, so up to 128 KB
        // beyond what is held. With 200 KB cached the target stays at 128 KB.
        if (contentLengthAndBytesCached != null && contentLengthAndBytesCached.second <= length) {
            targetLength = length + contentLengthAndBytesCached.second;
        }
        if (DebugConfig.isDebug()) Log.i(TAG, " origin length: " + length + " final length: " + targetLength + " cache free size: " + VideoCacheManager.getFreeSpaceMb());
        // Copied into a final local so the worker thread can read it.
        final long finalLength = targetLength;
        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public void run() {
                // The request always starts at offset 0. CacheUtil.cache reads through the cache,
                // so ranges already stored are not fetched again.
                DataSpec dataSpec = new DataSpec(Uri.parse(url), 0, finalLength, null);
                SimpleCache cache = VideoCacheManager.getCache(context.getApplicationContext());
                try {
                    final long start = SystemClock.elapsedRealtime();
                    // No cancel flag is passed. Any exception, including a network failure, is
                    // printed and the preload just ends.
                    CacheUtil.cache(dataSpec, cache, CacheUtil.DEFAULT_CACHE_KEY_FACTORY, getDataSource(context.getApplicationContext()),
                            new CacheUtil.ProgressListener() {
                        @Override
                        public void onProgress(long requestLength, long bytesCached, long newBytesCached) {
                            final long consumeTime = SystemClock.elapsedRealtime() - start;
                            // Speed is recorded only when the cached count reaches exactly
                            // finalLength, and only if that took more than 50 ms. The formula uses
                            // length in KB, not bytes cached earlier: 128 KB in 400 ms gives 320.
                            if (bytesCached ==  finalLength && consumeTime > 50) {
                                // kb/s
                                float speed = 1.0F * length / 1024 / ( 1.0F * consumeTime / 1000);
                                if (DebugConfig.isDebug()) Log.i(TAG, " cache consume time: " + consumeTime + " down load speed: " + speed);
                                // The speed is stored as a string under the URL.
                                Statistic.put(url,  "cacheSpeed", String.valueOf(speed));
                            }
                        }
                    }, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void clearCache(Context context, String url) {
        SimpleCache cache = VideoCacheManager.getCache(context.getApplicationContext());
        // The range is built from the current size, and the key comes from the URL through the
        // default key factory, the same key that preload writes under.
        CacheUtil.remove(new DataSpec(Uri.parse(url), 0, size, null), cache,
                CacheUtil.DEFAULT_CACHE_KEY_FACTORY);
    }

    public static void clearAllCache(Context context) {
        // Removes the whole cache directory, not just one URL.
        VideoCacheManager.clearCacheDir(context);
    }


    public static Map<String, String> getCacheInformation(Context context, String url) {
        try {
            final Uri contentUri = Uri.parse(url);
            DataSpec spec = new DataSpec(contentUri);
            SimpleCache cache = VideoCacheManager.getCache(context.getApplicationContext());

            Pair<Long, Long> contentLengthAndBytesCached = CacheUtil.getCached(spec,
                    cache,
                    CacheUtil.DEFAULT_CACHE_KEY_FACTORY);
            // If getCached returns no pair, this line throws, the exception is caught, and the
            // method returns null.
            final Long contentLength = contentLengthAndBytesCached.first;
            final Long alreadyCachedBytes = contentLengthAndBytesCached.second;
            final double downloadPercentage;
            // cachePercentage is a fraction, not a percent: 64 KB cached of 256 KB gives 0.25. An
            // unknown length (C.LENGTH_UNSET) gives 0.
            if (contentLength != C.LENGTH_UNSET) {
                downloadPercentage = (double) ((float) alreadyCachedBytes / (float)contentLength);
            }else{
                downloadPercentage = 0.0F;
            }
            // Spans are looked up under the key built from the URL, so they match what preload
            // wrote.
            final NavigableSet<CacheSpan> currentCachedSpans =
                    cache.getCachedSpans(CacheUtil.DEFAULT_CACHE_KEY_FACTORY.buildCacheKey(spec));

            Map<String, String> map = new HashMap<>();
            map.put("contentLength", String.valueOf(contentLength));
            map.put("alreadyCachedBytes", String.valueOf(alreadyCachedBytes));
            map.put("cachePercentage", String.valueOf(downloadPercentage));

            if(null != currentCachedSpans){
                if (currentCachedSpans.size() > 0) {
                    JSONArray cacheRanges = new JSONArray();

                    if (currentCachedSpans != null) {
                        for (CacheSpan cacheSpan : currentCachedSpans) {
                            // Each span becomes {start, end} with end exclusive: a span at 0 with
                            // length 131072 gives start 0 and end 131072.
                            JSONObject range = new JSONObject();
                            range.put("start", cacheSpan.position);
                            range.put("end", cacheSpan.position + cacheSpan.length);
                            cacheRanges.put(range);
                        }
                    }
                    // cachePart is present only when at least one span exists.
                    map.put("cachePart", cacheRanges.toString());
                }
            }
            return map;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, such as a JSON error, gives null, so callers must handle a missing map.
        return null;
    }

    public static boolean isCached(Context context, String url) {
        try {
            final Uri contentUri = Uri.parse(url);
            // Length -1 equals C.LENGTH_UNSET and covers the whole resource from offset 0.
            DataSpec spec = new DataSpec(contentUri,0,-1,null);
            SimpleCache cache = VideoCacheManager.getCache(context.getApplicationContext());

            Pair<Long, Long> contentLengthAndBytesCached = CacheUtil.getCached(spec,
                    cache,
                    CacheUtil.DEFAULT_CACHE_KEY_FACTORY);
            final Long contentLength = contentLengthAndBytesCached.first;
            final Long alreadyCachedBytes = contentLengthAndBytesCached.second;
            final double downloadPercentage;
            if (contentLength != C.LENGTH_UNSET) {
                downloadPercentage = (double) ((float) alreadyCachedBytes / (float)contentLength);
            }else{
                downloadPercentage = 0.0F;
            }
            // The percentage and spans here only feed the verbose log; the result depends on the
            // cached byte count alone.
            final NavigableSet<CacheSpan> currentCachedSpans =
                    cache.getCachedSpans(CacheUtil.DEFAULT_CACHE_KEY_FACTORY.buildCacheKey(spec));

            //log
            Log.v(TAG, "contentLength:" + contentLength);
            Log.v(TAG, "alreadyCachedBytes:" + alreadyCachedBytes);
            Log.v(TAG, "downloadPercentage:" + downloadPercentage);

            if(null != currentCachedSpans){
                if (currentCachedSpans.size() > 0) {
                    JSONArray cacheRanges = new JSONArray();

                    if (currentCachedSpans != null) {
                        for (CacheSpan cacheSpan : currentCachedSpans) {
                            JSONObject range = new JSONObject();
                            range.put("start", cacheSpan.position);
                            range.put("end", cacheSpan.position + cacheSpan.length);
                            cacheRanges.put(range);
                        }
                    }

                    Log.v(TAG, "cachePart:" + cacheRanges.toString());
                }
            }
            // True as soon as any byte is cached, even from a partial preload. It is false when
            // nothing is cached or when any exception occurs.
            return (alreadyCachedBytes > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static DataSource getDataSource(Context context) {
        // Each call creates a new bandwidth meter.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        if (CloudConfig.getInstance().isHttpCronetEnable()) {
            try {
                final CronetDataSourceFactory daFactory = CronetDataSourceFactory.getDefault(context);
                DataSource.Factory fa = new DataSource.Factory() {
                    @Override
                    public DataSource createDataSource() {
                        // Each HTTP source from the Cronet factory gets a fixed Referer header
                        // before it is used.
                        HttpDataSource dataSource = daFactory.createDataSource();
                        dataSource.setRequestProperty("Referer", "https://android.store.example");
                        return dataSource;
                    }
                };
                // DefaultDataSourceFactory serves local schemes itself and passes network URIs to
                // the wrapped HTTP factory.
                return new DefaultDataSourceFactory(context, bandwidthMeter, fa).createDataSource();
            } catch (Throwable t) {
                return new DefaultDataSourceFactory(context, Util.getUserAgent(context,context.getPackageName()), bandwidthMeter
                ).createDataSource();
            }

        } else {
            // This is the same default source as the fallback, used when cloud config has Cronet
            // disabled.
            return new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()), bandwidthMeter).createDataSource();
        }
    }


}
