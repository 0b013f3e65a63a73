/*
 * Downloads an image from a URL into the given file synchronously, throwing when the download
 * fails.
 */
package com.jalnelix.android.lib.media.imagesegment;

import com.jalnelix.android.lib.protocol.download.WDDownload;

import java.io.File;

class ImageDownloader {
    public static void download(String url, File out) throws Throwable {
        boolean success = WDDownload.getInstance().singleDownloadSync(url, out);
        // A reported success with no file on disk still counts as a failure.
        if (!(success && out.exists())) {
            throw new RuntimeException("download image fail");
        }
    }
}
