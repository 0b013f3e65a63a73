package com.fenvolin.lib.file.loader.cache.disk.impl.ext;

import com.fenvolin.lib.file.loader.cache.disk.impl.BaseDiskCache;
import com.fenvolin.lib.file.loader.cache.disk.naming.FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A disk cache limited in total bytes and in file count (0 means no limit on that side). Files
 * are touched when read, and after each save the least recently used ones are deleted until
 * both limits hold.
 */
public class LruDiskCache extends BaseDiskCache {

    private final long maxSize;
    private final int maxFileCount;

    public LruDiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize) throws IOException {
        this(cacheDir, fileNameGenerator, cacheMaxSize, 0);
    }

    /**
     * @throws IOException when the folder cannot be made
     * @throws IllegalArgumentException for negative limits, or when both are 0
     */
    public LruDiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize,
                        int cacheMaxFileCount) throws IOException {
        super(cacheDir, null, fileNameGenerator);
        if (cacheMaxSize < 0 || cacheMaxFileCount < 0) {
            throw new IllegalArgumentException("cache limits must not be negative");
        }
        if (cacheMaxSize == 0 && cacheMaxFileCount == 0) {
            throw new IllegalArgumentException("one of the cache limits must be positive");
        }
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new IOException("cannot make cache folder " + cacheDir);
        }
        this.maxSize = cacheMaxSize;
        this.maxFileCount = cacheMaxFileCount;
    }

    @Override
    public File get(String url) {
        File file = super.get(url);
        if (file != null) {
            file.setLastModified(System.currentTimeMillis());
        }
        return file;
    }

    @Override
    protected void onSaved(File file) {
        trim();
    }

    private synchronized void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        int count = 0;
        for (File f : files) {
            if (f.isFile() && !f.getName().endsWith(TEMP_SUFFIX)) {
                total += f.length();
                count++;
            }
        }
        if (!overLimit(total, count)) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (!overLimit(total, count)) {
                break;
            }
            if (!f.isFile() || f.getName().endsWith(TEMP_SUFFIX)) {
                continue;
            }
            long length = f.length();
            if (f.delete()) {
                total -= length;
                count--;
            }
        }
    }

    private boolean overLimit(long total, int count) {
        return (maxSize > 0 && total > maxSize) || (maxFileCount > 0 && count > maxFileCount);
    }
}
