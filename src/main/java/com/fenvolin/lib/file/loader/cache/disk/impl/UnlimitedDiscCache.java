package com.fenvolin.lib.file.loader.cache.disk.impl;

import com.fenvolin.lib.file.loader.cache.disk.naming.FileNameGenerator;

import java.io.File;

/**
 * A disk cache without size limits.
 */
public class UnlimitedDiscCache extends BaseDiskCache {

    public UnlimitedDiscCache(File cacheDir) {
        super(cacheDir);
    }

    public UnlimitedDiscCache(File cacheDir, File reserveCacheDir) {
        super(cacheDir, reserveCacheDir);
    }

    public UnlimitedDiscCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }
}
