/*
 * Pairs the local path of a downloaded material with its size, as returned by
 * PurpleVMaterialDownloader.downloadMaterial; both fields are fixed at construction.
 */
package com.jalnelix.android.wdb.melrelor.purple;

public class PurpleVDownloadResult {
    private final String localPath;
    private final long size;

    public PurpleVDownloadResult(String localPath, long size) {
        this.localPath = localPath;
        this.size = size;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getSize() {
        return size;
    }
}
