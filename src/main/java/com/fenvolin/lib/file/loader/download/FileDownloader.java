package com.fenvolin.lib.file.loader.download;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the content of a URL for reading.
 */
public interface FileDownloader {

    /** A stream over the content; available() gives its length when known. */
    InputStream download(String url) throws IOException;
}
