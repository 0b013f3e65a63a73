/*
 * Checked exception the downloader throws for a failed attempt; the cache logs its message.
 */
package com.jalnelix.android.wdb.melrelor.purple;

public class PurpleVGiftMaterialDownloadException extends Exception {

    public PurpleVGiftMaterialDownloadException(String message) {
        super(message);
    }
}
