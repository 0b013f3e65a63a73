package com.fenvolin.lib.file.loader.cache.disk;

import com.fenvolin.lib.file.loader.TempFile;

import java.io.File;
import java.io.IOException;

/**
 * Where downloaded files are kept, one file per URL.
 */
public interface DiskCache {

    /** The cache folder. */
    File getDirectory();

    /** The cached file of the URL, or null when it is not cached. */
    File get(String url);

    /** A file to download the URL into before it is saved. */
    File getTempFile(String url);

    /** Stores a finished download for the URL and returns the cached file. */
    File save(String url, TempFile tempFile) throws IOException;

    /** Removes the URL's file; true when one was deleted. */
    boolean remove(String url);

    /** Deletes every cached file. */
    void clear();

    /** Releases the cache; it is not used afterwards. */
    void close();
}
