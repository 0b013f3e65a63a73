package com.fenvolin.lib.media.audio;

import java.io.IOException;

/**
 * Records audio to a file for at most a set duration.
 */
public interface AudioRecorder {

    void start() throws IOException;

    /** Stops and reports the recorded duration to the listener. */
    void stop();

    /** The loudness of the last sample in decibels (0 when silent). */
    double getAmplitudeDb();

    /** The highest amplitude since the last call, 0 to 32767. */
    int getMaxAmplitude();

    void setCallback(RecordListener listener);

    /** Progress, completion and errors of a recording; durations in milliseconds. */
    interface RecordListener {
        void onRecordProgress(int duration, int maxDuration);

        void onRecordCompleted(int duration);

        void onRecordError();
    }
}
