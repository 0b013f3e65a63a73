package com.jalnelix.android.lib.media.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells a file's type by its first bytes.
 */
public final class FileTypeUtils {

    private FileTypeUtils() {
    }

    /**
     * Whether the file starts with a GIF signature ("GIF87a" or "GIF89a").
     */
    public static boolean isGif(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        byte[] head = new byte[6];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(head) != head.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        String signature = new String(head, java.nio.charset.StandardCharsets.US_ASCII);
        return signature.equals("GIF87a") || signature.equals("GIF89a");
    }
}
