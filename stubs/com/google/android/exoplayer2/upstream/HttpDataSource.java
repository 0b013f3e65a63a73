// Stand-in for ExoPlayer 2.11's HttpDataSource (com.google.android.exoplayer2.upstream).
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {
    void setRequestProperty(String name, String value);

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }
}
