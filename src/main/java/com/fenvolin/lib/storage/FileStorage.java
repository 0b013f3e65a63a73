package com.fenvolin.lib.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small file helpers: a name's suffix and writing a stream out to a file.
 */
public final class FileStorage {

    private FileStorage() {
    }

    /**
     * The text after the last '.' of the name's last segment, e.g. "out" for "dir/1_card.out"; "" when it has none.
     */
    public static String toFileSuffix(String name) {
        if (name == null) {
            return "";
        }
        String last = name.substring(name.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        return dot < 0 ? "" : last.substring(dot + 1);
    }

    /**
     * Writes the whole stream to the file, replacing it, and closes the stream.
     */
    public static void writeStream(File file, InputStream in) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
