/*
 * Keeps one process-wide instance that lazily builds and shares a single `i` object, configured
 * with the VideoCacheStorage cache directory and a DefaultCacheFileNameGenerator, and hands out a
 * PreloadManager built on that object. Building it also records the directory and name generator,
 * which getCacheFile and getTempCacheFile use to locate a url's finished and .download files.
 * Until a getProxyUrl or getPreloadManager call with a Context has built it, both of those return
 * null.
 */
package com.jalnelix.android.lib.vdplayer.cache;

import android.content.Context;
import android.util.Log;

import com.danikula.videocache.i;

import framework.cache.CacheFileNameGenerator;
import framework.cache.DefaultCacheFileNameGenerator;

import java.io.File;

/**
 * the video proxy cache web service
 *
 */
public class ProxyVideoCacheManager {

    public static final String TAG = "ProxyVideoCacheManager";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile ProxyVideoCacheManager mInstance;

    private i sharedProxy;
    private PreloadManager preloadInstance;

    private File cacheRootDir;
    private CacheFileNameGenerator defaultFileGenerator;

    public static ProxyVideoCacheManager getInstance() {

        if (mInstance == null) {
            synchronized (ProxyVideoCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new ProxyVideoCacheManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Created on the first call and reused afterward; the Context passed on later calls is
     * ignored.
     */
    private i getProxyServer(Context context) {

        if (sharedProxy == null) {

            sharedProxy = newProxyServer(context);
        }
        return sharedProxy;
    }

    private i newProxyServer(Context context) {

        cacheRootDir = VideoCacheStorage.getCacheDir(context);
        defaultFileGenerator = new DefaultCacheFileNameGenerator();

        return new i.a(context.getApplicationContext())
                .a(cacheRootDir)
                .a(defaultFileGenerator)
                .a(1024L * 1024 * 512).a();
    }

    public String getProxyUrl(Context context, String fileUrl) {

        i proxyInstance = getProxyServer(context);
        String proxyUrl = proxyInstance.a(fileUrl);

        Log.i(TAG, "preload proxy url: " + proxyUrl);

        return proxyUrl;
    }

    public PreloadManager getPreloadManager(Context context) {

        if (preloadInstance == null) {

            preloadInstance = new PreloadManager(getProxyServer(context));
        }
        return preloadInstance;
    }

    /**
     * Package-private helper used by PreloadManager.isPreloaded. The name comes from the same
     * generator instance that was passed to the builder, and getTempCacheFile adds ".download" to
     * it.
     */
    File getCacheFile(String url) {

        File cachedFile = null;
        if (cacheRootDir != null && defaultFileGenerator != null) {
            cachedFile = new File(cacheRootDir, defaultFileGenerator.generate(url));
        } else {
            Log.e(TAG, "cacheRootDir or defaultFileGenerator is null, check Proxy Server");
        }

        return cachedFile;
    }

    File getTempCacheFile(String url) {

        File tempCachedFile = null;
        if (cacheRootDir != null && defaultFileGenerator != null) {
            tempCachedFile = new File(cacheRootDir, defaultFileGenerator.generate(url) + ".download");
        } else {
            Log.e(TAG, "cacheRootDir or defaultFileGenerator is null, check Proxy Server");
        }
        return tempCachedFile;
    }

    /**
     * Resolves the directory from the Context again, so it works even before any `i` object
     * exists. The result is whatever VideoCacheStorage.deleteDirectory returns.
     */
    public boolean clearAllVideoCache(Context context){

        return VideoCacheStorage.deleteDirectory(VideoCacheStorage.getCacheDir(context));
    }
}
