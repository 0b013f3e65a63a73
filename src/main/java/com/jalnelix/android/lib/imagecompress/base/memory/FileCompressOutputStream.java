package com.jalnelix.android.lib.imagecompress.base.memory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * A compressed image written to a file (created or replaced).
 */
public class FileCompressOutputStream extends CompressOutputStream {

    private final File file;

    public FileCompressOutputStream(File file) throws FileNotFoundException {
        super(new BufferedOutputStream(new FileOutputStream(file)));
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
