package com.fenvolin.lib.file.loader;

import com.fenvolin.lib.file.loader.cache.disk.DiskCache;

import java.util.concurrent.ExecutorService;

/**
 * Loads files by URL into a disk cache: a cached file is delivered at once, otherwise it is
 * downloaded once however many requests wait for it. Listeners are called on the download
 * thread (or the caller's for a cached file).
 */
public class FileLoader {

    private final Configuration configuration;
    private final LoadingManager loadingManager;

    public FileLoader(Configuration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("configuration must not be null");
        }
        this.configuration = configuration;
        this.loadingManager = new LoadingManager(configuration);
    }

    public LoadingFuture load(String url, LoadingListener listener) {
        return load(url, listener, null, null);
    }

    public LoadingFuture load(String url, LoadingListener listener, OnLoadingFoundListener foundListener) {
        return load(url, listener, foundListener, null);
    }

    public LoadingFuture load(String url, LoadingListener listener, OnLoadingFoundListener foundListener,
                              LoadingProgressListener progressListener) {
        return loadingManager.load(url, listener, foundListener, progressListener);
    }

    public DiskCache getDiskCache() {
        return configuration.diskCache;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /** Cancels the waiting requests and stops the download threads; the loader is unusable afterwards. */
    public void release() {
        loadingManager.release();
        if (configuration.downloadExecutor instanceof ExecutorService) {
            ((ExecutorService) configuration.downloadExecutor).shutdownNow();
        }
    }
}
