// Stand-in for ExoPlayer 2.11's ClippingMediaSource (com.google.android.exoplayer2.source): a source cut at an end position.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ClippingMediaSource implements MediaSource {
    private final MediaSource mediaSource;
    private final long endPositionUs;

    public ClippingMediaSource(MediaSource mediaSource, long endPositionUs) {
        this.mediaSource = mediaSource;
        this.endPositionUs = endPositionUs;
    }

    @Override
    public Uri getUri() {
        return mediaSource.getUri();
    }

    @Override
    public DataSource.Factory getDataSourceFactory() {
        return mediaSource.getDataSourceFactory();
    }
}
