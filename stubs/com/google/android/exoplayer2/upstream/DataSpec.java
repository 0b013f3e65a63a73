// Stand-in for ExoPlayer 2.11's DataSpec (com.google.android.exoplayer2.upstream): a byte range of a uri.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

public final class DataSpec {
    public final Uri uri;
    public final long position;
    /** Bytes to read, or C.LENGTH_UNSET for all up to the end. */
    public final long length;
    public final String key;

    public DataSpec(Uri uri) {
        this(uri, 0, C.LENGTH_UNSET, null);
    }

    public DataSpec(Uri uri, long position, long length, String key) {
        this.uri = uri;
        this.position = position;
        this.length = length;
        this.key = key;
    }

    public DataSpec subrange(long offset) {
        return new DataSpec(uri, position + offset, length == C.LENGTH_UNSET ? C.LENGTH_UNSET : length - offset, key);
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + position + ", " + length + ", " + key + "]";
    }
}
