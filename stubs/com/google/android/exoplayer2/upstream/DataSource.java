// Stand-in for ExoPlayer 2.11's DataSource (com.google.android.exoplayer2.upstream).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    /** Opens the range; returns its length in bytes, or C.LENGTH_UNSET when unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to readLength bytes; returns the count read, or -1 at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
