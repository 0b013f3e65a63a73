// Stand-in for ExoPlayer 2.11's DefaultBandwidthMeter (com.google.android.exoplayer2.upstream): estimate from the bytes and time of finished transfers.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.os.SystemClock;

public final class DefaultBandwidthMeter implements TransferListener {
    public static final long DEFAULT_INITIAL_BITRATE_ESTIMATE = 1_000_000;

    private long bitrateEstimate;
    private long transferStartMs;
    private long bytesSinceStart;
    private int activeTransfers;

    public DefaultBandwidthMeter() {
        this(DEFAULT_INITIAL_BITRATE_ESTIMATE);
    }

    private DefaultBandwidthMeter(long initialBitrateEstimate) {
        this.bitrateEstimate = initialBitrateEstimate;
    }

    /** Bits per second. */
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec) {
        if (activeTransfers++ == 0) {
            transferStartMs = SystemClock.elapsedRealtime();
            bytesSinceStart = 0;
        }
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, int bytesTransferred) {
        bytesSinceStart += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec) {
        if (activeTransfers > 0 && --activeTransfers == 0) {
            long elapsedMs = SystemClock.elapsedRealtime() - transferStartMs;
            if (elapsedMs > 0 && bytesSinceStart > 0) {
                bitrateEstimate = bytesSinceStart * 8000 / elapsedMs;
            }
        }
    }

    public static final class Builder {
        private long initialBitrateEstimate = DEFAULT_INITIAL_BITRATE_ESTIMATE;

        public Builder(Context context) {
        }

        public Builder setInitialBitrateEstimate(long initialBitrateEstimate) {
            this.initialBitrateEstimate = initialBitrateEstimate;
            return this;
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter(initialBitrateEstimate);
        }
    }
}
