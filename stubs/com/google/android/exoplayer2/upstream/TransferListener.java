// Stand-in for ExoPlayer 2.11's TransferListener (com.google.android.exoplayer2.upstream).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
    void onTransferStart(DataSource source, DataSpec dataSpec);

    void onBytesTransferred(DataSource source, DataSpec dataSpec, int bytesTransferred);

    void onTransferEnd(DataSource source, DataSpec dataSpec);
}
