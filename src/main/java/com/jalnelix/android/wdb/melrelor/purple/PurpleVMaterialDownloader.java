/*
 * Downloads one material by id and URL; failure throws PurpleVGiftMaterialDownloadException.
 */
package com.jalnelix.android.wdb.melrelor.purple;

public interface PurpleVMaterialDownloader {
    PurpleVDownloadResult downloadMaterial(String materialId, String url, long expectedSize)
            throws PurpleVGiftMaterialDownloadException;
}
