// Stand-in for ExoPlayer 2.11's MergingMediaSource (com.google.android.exoplayer2.source): sources played together; the
// stand-in player plays the first.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class MergingMediaSource implements MediaSource {
    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public Uri getUri() {
        return mediaSources[0].getUri();
    }

    @Override
    public DataSource.Factory getDataSourceFactory() {
        return mediaSources[0].getDataSourceFactory();
    }
}
