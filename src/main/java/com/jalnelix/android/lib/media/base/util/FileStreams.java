package com.jalnelix.android.lib.media.base.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Opens and reads local files.
 */
public final class FileStreams {

    private FileStreams() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).isFile();
    }

    public static InputStream openInputStream(File file) throws IOException {
        return new FileInputStream(file);
    }

    /**
     * The file's text in UTF-8, or null when it cannot be read.
     */
    public static String readText(String path) {
        if (!exists(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
