/*
 * Small file helpers for the audio flow. getDuration reads a media file's duration metadata
 * through MediaMetadataRetriever. copyFile copies one file to another in 1 KB chunks.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer.sing;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioFileUtils {
    public static int getDuration(File file) {
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(file.getAbsolutePath());
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is in milliseconds. A missing key makes parseInt throw, so
            // missing metadata and any other failure both return 0.
            return Integer.parseInt(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // The retriever is released on every path, including after a failure.
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void copyFile(File srcFile, File desFile) throws IOException {
        // The destination is opened first, so it is created or truncated even when the source
        // cannot be opened.
        try (
                FileOutputStream fos = new FileOutputStream(desFile);
                FileInputStream fis = new FileInputStream(srcFile);
                ) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; both streams are closed by
            // try-with-resources.
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
        }
    }
}
