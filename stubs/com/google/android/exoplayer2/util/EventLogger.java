// Stand-in for ExoPlayer 2.11's EventLogger (com.google.android.exoplayer2.util): logs the analytics events.
package com.google.android.exoplayer2.util;

import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.io.IOException;

public class EventLogger implements AnalyticsListener {
    private static final String TAG = "EventLogger";
    private final MappingTrackSelector trackSelector;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    private static void log(EventTime eventTime, String event, String detail) {
        Log.d(TAG, event + " [" + eventTime.realtimeMs + ", " + eventTime.currentPlaybackPositionMs + "]"
                + (detail == null ? "" : " " + detail));
    }

    @Override
    public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
        log(eventTime, "state", playWhenReady + ", " + playbackState);
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        log(eventTime, "positionDiscontinuity", String.valueOf(reason));
    }

    @Override
    public void onSeekStarted(EventTime eventTime) {
        log(eventTime, "seekStarted", null);
    }

    @Override
    public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
        Log.e(TAG, "playerFailed [" + eventTime.realtimeMs + "]", error);
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
            IOException error, boolean wasCanceled) {
        Log.e(TAG, "loadError [" + eventTime.realtimeMs + "] canceled=" + wasCanceled, error);
    }

    @Override
    public void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {
        log(eventTime, "decoderInputFormat", trackType + ", " + (format == null ? null : format.sampleMimeType));
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
        log(eventTime, "videoSize", width + ", " + height);
    }

    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
        log(eventTime, "renderedFirstFrame", String.valueOf(surface));
    }
}
