// Stand-in for the Mp4LayerCollector of the ExoPlayer build the app shipped (com.google.android.exoplayer2.analytics): holds the one callback told whether an mp4's box layout was read reversed.
package com.google.android.exoplayer2.analytics;

public final class Mp4LayerCollector {

    public interface Mp4LayerReverseCallback {
        void layerReverse(boolean useCache);
    }

    private static final Mp4LayerCollector INSTANCE = new Mp4LayerCollector();
    private volatile Mp4LayerReverseCallback reverseCallback;

    public static Mp4LayerCollector getInstance() {
        return INSTANCE;
    }

    public void setReverseCallback(Mp4LayerReverseCallback callback) {
        this.reverseCallback = callback;
    }

    /** Called by the extractor when it finds the layout; passes it to the latest callback. */
    public void collect(boolean reverse) {
        Mp4LayerReverseCallback callback = reverseCallback;
        if (callback != null) {
            callback.layerReverse(reverse);
        }
    }
}
