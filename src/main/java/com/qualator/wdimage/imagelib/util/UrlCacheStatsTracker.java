/*
 * Fresco cache-stats callback that records the hit image's URL through
 * UrlCacheUtils.addUrlToCache, keyed by the URL's path, on bitmap, memory, staging-area and disk
 * cache hits. Bitmap hits read the URL from an ImageCallerContext attached to a
 * BitmapMemoryCacheKey; the other hits use the cache key's toString() as the URL. Misses, puts,
 * disk read failures and cache registration do nothing, and the class keeps no state of its own.
 */
package com.qualator.wdimage.imagelib.util;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.BitmapMemoryCacheKey;
import com.facebook.imagepipeline.cache.ImageCacheStatsTracker;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.qualator.wdimage.imagelib.widget.ImageCallerContext;

/**
 * Function:记录命中缓存的图片 URL
 */
@Deprecated
public class UrlCacheStatsTracker implements ImageCacheStatsTracker {
    @Override
    public void onBitmapCacheHit(CacheKey cacheKey) {
        // Only bitmap keys whose caller context is an ImageCallerContext are recorded; all other
        // keys are skipped silently.
        if (cacheKey != null && cacheKey instanceof BitmapMemoryCacheKey) {
            BitmapMemoryCacheKey newCacheKey = (BitmapMemoryCacheKey) cacheKey;
            if (newCacheKey.getCallerContext() instanceof ImageCallerContext) {
                ImageCallerContext callerContext = (ImageCallerContext) newCacheKey.getCallerContext();
                String oldUrl = callerContext.getUrl();
                callerContext.getKey();
                DebugLog.logInfo("onBitmapCacheHit", oldUrl);
                if (!TextUtils.isEmpty(oldUrl)) {
                    UrlCacheUtils.addUrlToCache(Uri.parse(oldUrl).getPath(), oldUrl);
                }
            }
        }
    }

    @Override
    public void onBitmapCacheMiss(CacheKey cacheKey) {

    }

    @Override
    public void onMemoryCacheHit(CacheKey cacheKey) {
        if (cacheKey == null) {
            return;
        }
        // Here the key's string form is treated as the URL, and an empty string records nothing.
        String oldUrl = cacheKey.toString();
        if (TextUtils.isEmpty(oldUrl)) {
            return;
        }
        // 增加图片URL的记录
        DebugLog.logInfo("onMemoryCacheHit", oldUrl);
        if (!TextUtils.isEmpty(oldUrl)) {
            UrlCacheUtils.addUrlToCache(Uri.parse(oldUrl).getPath(), oldUrl);
        }
    }

    /**
     * Puts and misses are not recorded.
     */
    @Override
    public void onMemoryCachePut(CacheKey cacheKey) {}

    @Override
    public void onMemoryCacheMiss(CacheKey cacheKey) {}

    @Override
    public void onStagingAreaHit(CacheKey cacheKey) {
        if (cacheKey == null) {
            return;
        }
        // Handled the same way as onMemoryCacheHit: the key's string form is taken as the URL and
        // stored under its path.
        String oldUrl = cacheKey.toString();
        if (TextUtils.isEmpty(oldUrl)) {
            return;
        }
        // 增加图片URL的记录
        DebugLog.logInfo("onStagingAreaHit", oldUrl);
        if (!TextUtils.isEmpty(oldUrl)) {
            UrlCacheUtils.addUrlToCache(Uri.parse(oldUrl).getPath(), oldUrl);
        }
    }

    @Override
    public void onStagingAreaMiss(CacheKey cacheKey) {

    }

    @Override
    public void onDiskCacheHit(CacheKey cacheKey) {
        if (cacheKey == null) {
            return;
        }
        // Disk keys are recorded the same way, with their string form used as the URL.
        String path = cacheKey.toString();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // 增加图片URL的记录
        DebugLog.logInfo("onDiskCacheHit", path);
        if (!TextUtils.isEmpty(path)) {
            UrlCacheUtils.addUrlToCache(Uri.parse(path).getPath(), path);
        }

    }

    @Override
    public void onDiskCacheMiss(CacheKey cacheKey) {

    }

    @Override
    public void onDiskCacheGetFail(CacheKey cacheKey) {

    }

    @Override
    public void onDiskCachePut(CacheKey cacheKey) {

    }

    @Override
    public void registerBitmapMemoryCache(MemoryCache<?, ?> memoryCache) {

    }

    @Override
    public void registerEncodedMemoryCache(MemoryCache<?, ?> memoryCache) {

    }

    @Override
    public void onBitmapCachePut(CacheKey cacheKey) {

    }
}
