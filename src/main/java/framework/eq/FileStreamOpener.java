package framework.eq;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Opens a file of shared storage for the upload copy. The key names the upload it is read for
 * and goes into the error when the file can't be read.
 */
public final class FileStreamOpener {

    private FileStreamOpener() {
    }

    public static FileInputStream openInputStream(String decryptKey, File file) throws IOException {
        if (file == null || !file.canRead()) {
            throw new IOException("cannot read " + file + " for upload " + decryptKey);
        }
        return new FileInputStream(file);
    }
}
