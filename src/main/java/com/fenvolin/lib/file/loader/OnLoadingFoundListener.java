package com.fenvolin.lib.file.loader;

/**
 * Told as soon as the file can be read, before the download has finished (for streaming, e.g.
 * playing audio while it downloads).
 */
public interface OnLoadingFoundListener {
    void onLoadingFound(String url, LoadingFile file);
}
