package com.fenvolin.lib.file.loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A loaded file: the cached file of a URL. While a download is still running (see
 * {@link OnLoadingFoundListener}) the content may only be readable through {@link #open()}.
 */
public class LoadingFile {

    private final String url;
    private final File file;

    public LoadingFile(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    /** Whether the content is in a file on disk (false when it is only held in memory). */
    public boolean hasFile() {
        return file != null && file.exists();
    }

    /** The file on disk; may be null or still growing, see {@link #hasFile()}. */
    public File getFile() {
        return file;
    }

    /** A stream over the content. */
    public InputStream open() throws IOException {
        if (file == null) {
            throw new IOException("no file for " + url);
        }
        return new FileInputStream(file);
    }
}
