package com.fenvolin.lib.media.audio;

import java.io.IOException;

/**
 * Plays one audio file: prepare, start, then pause/resume or stop, and release at the end.
 * Playback holds the audio focus.
 */
public interface AudioPlayer {

    void prepare() throws IOException;

    void start();

    void pause();

    void resume();

    /** Stops and reports completion to the listener. */
    void stop();

    boolean isPlaying();

    void release();

    void setListener(PlaybackListener listener);

    /** Progress, completion and errors of a playback; called on the main thread. */
    interface PlaybackListener {
        /** Every 100 ms while playing, in milliseconds. */
        void onPlayProgress(int position, int duration);

        void onPlayCompleted();

        void onPlayError();
    }
}
