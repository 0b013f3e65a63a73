// Stand-in for ExoPlayer 2.11's MediaSourceEventListener (com.google.android.exoplayer2.source): the load event records.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;

public interface MediaSourceEventListener {

    final class LoadEventInfo {
        public final DataSpec dataSpec;
        public final Uri uri;
        public final long bytesLoaded;

        public LoadEventInfo(DataSpec dataSpec, Uri uri, long bytesLoaded) {
            this.dataSpec = dataSpec;
            this.uri = uri;
            this.bytesLoaded = bytesLoaded;
        }
    }

    final class MediaLoadData {
        public final int dataType;
        public final int trackType;

        public MediaLoadData(int dataType, int trackType) {
            this.dataType = dataType;
            this.trackType = trackType;
        }
    }
}
