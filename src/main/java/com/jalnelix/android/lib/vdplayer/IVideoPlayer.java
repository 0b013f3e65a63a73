package com.jalnelix.android.lib.vdplayer;

import android.net.Uri;

import com.jalnelix.android.lib.vdplayer.player.VideoInfo;

/**
 * What a video view offers its users: the source, playback control and its state.
 */
public interface IVideoPlayer {

    void setDataSource(Uri uri);

    void setVideoInfo(VideoInfo videoInfo);

    void setVolume(float volume);

    void start();

    void pause();

    void stop();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long msec);

    boolean isStarted();

    boolean isPreparing();

    boolean isAfterPrepared();

    boolean isPlaying();

    boolean isPaused();

    boolean isBuffering();

    boolean isComplete();

    boolean isStopped();

    int getBufferPercentage();

    void setLooping(boolean looping);

    boolean isLooping();

    void setSpeed(float speed);

    /**
     * Keeps the surface when the render view is destroyed, so playback can go on after a move.
     */
    void setIgnoreDestroy(boolean ignoreDestroy);
}
