package com.fenvolin.lib.file.loader.cache.disk.naming;

/**
 * Turns a URL into the name of its cache file.
 */
public interface FileNameGenerator {
    String generate(String url);
}
