package com.fenvolin.lib.file.loader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A download in progress: readable while it is being written, and saved once (moved or copied)
 * into the disk cache when done.
 */
public interface TempFile {

    /** A stream over the bytes written so far; it waits for more until the download ends. */
    InputStream open() throws IOException;

    /** Moves or copies the content to file; only once. */
    void save(File file) throws IOException;

    /** Copies the content to the stream; only once. */
    void save(OutputStream output) throws IOException;
}
