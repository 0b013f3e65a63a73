/*
 * A multipart part that streams a file through the input-stream part and uses the file's name as
 * the part's file name.
 */
package com.fenvolin.lib.analysis.net.form;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FilePart extends InputStreamPart {

    public File mFile;

    public FilePart(String name, File file) {
        this(name, file, null);
    }

    public FilePart(String name, File file, String contentType) {
        super(name, getInputStream(file), file.getName(), contentType);
        mFile = file;
    }

    public static InputStream getInputStream(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // On a missing file the error is logged and null is returned instead of throwing.
            logger.e("file not found", e);
        }
        return is;
    }

    @Override
    public long getTotalLength() {
        // The size comes from the file on disk rather than from the stream.
        return getHeaderLength() + mFile.length() + CR_LF.length;
    }

}
