package com.fenvolin.lib.file.loader.cache.disk.impl;

import com.fenvolin.lib.file.loader.TempFile;
import com.fenvolin.lib.file.loader.cache.disk.DiskCache;
import com.fenvolin.lib.file.loader.cache.disk.naming.FileNameGenerator;
import com.fenvolin.lib.file.loader.cache.disk.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.IOException;

/**
 * A folder of files named by the generator. When the folder cannot be made or written, the
 * reserve folder is used instead.
 */
public abstract class BaseDiskCache implements DiskCache {

    protected static final String TEMP_SUFFIX = ".tmp";

    protected final File cacheDir;
    protected final File reserveCacheDir;
    protected final FileNameGenerator fileNameGenerator;

    public BaseDiskCache(File cacheDir) {
        this(cacheDir, null);
    }

    public BaseDiskCache(File cacheDir, File reserveCacheDir) {
        this(cacheDir, reserveCacheDir, new Md5FileNameGenerator());
    }

    public BaseDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir must not be null");
        }
        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator == null ? new Md5FileNameGenerator() : fileNameGenerator;
    }

    @Override
    public File getDirectory() {
        return cacheDir;
    }

    @Override
    public File get(String url) {
        File file = getFile(url);
        return file.exists() ? file : null;
    }

    @Override
    public File getTempFile(String url) {
        return new File(getFile(url).getAbsolutePath() + TEMP_SUFFIX);
    }

    @Override
    public File save(String url, TempFile tempFile) throws IOException {
        File file = getFile(url);
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot replace " + file);
        }
        tempFile.save(file);
        if (!file.exists()) {
            throw new IOException("not saved: " + file);
        }
        onSaved(file);
        return file;
    }

    /** Called after a file was stored; caches with limits trim here. */
    protected void onSaved(File file) {
    }

    @Override
    public boolean remove(String url) {
        return getFile(url).delete();
    }

    @Override
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    @Override
    public void close() {
    }

    /** The cache file of the URL, whether it exists or not. */
    protected File getFile(String url) {
        String fileName = fileNameGenerator.generate(url);
        File dir = cacheDir;
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            if (reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
                dir = reserveCacheDir;
            }
        }
        return new File(dir, fileName);
    }
}
