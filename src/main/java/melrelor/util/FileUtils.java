package melrelor.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the media editor.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Reads the whole file.
     *
     * @return the file's bytes; an empty array when the path is null, the file is missing or the
     * read fails
     */
    public static byte[] getByte(String path) {
        if (path == null) {
            return new byte[0];
        }
        File file = new File(path);
        if (!file.isFile()) {
            return new byte[0];
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, file.length()));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
