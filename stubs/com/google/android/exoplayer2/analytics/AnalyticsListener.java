// Stand-in for ExoPlayer 2.11's AnalyticsListener (com.google.android.exoplayer2.analytics): the events the player code listens to.
package com.google.android.exoplayer2.analytics;

import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData;

import java.io.IOException;

public interface AnalyticsListener {

    final class EventTime {
        public final long realtimeMs;
        public final long currentPlaybackPositionMs;

        public EventTime(long realtimeMs, long currentPlaybackPositionMs) {
            this.realtimeMs = realtimeMs;
            this.currentPlaybackPositionMs = currentPlaybackPositionMs;
        }
    }

    default void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
    }

    default void onPositionDiscontinuity(EventTime eventTime, int reason) {
    }

    default void onSeekStarted(EventTime eventTime) {
    }

    default void onSeekProcessed(EventTime eventTime) {
    }

    default void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
    }

    default void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
            IOException error, boolean wasCanceled) {
    }

    default void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {
    }

    default void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
    }

    default void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
    }
}
