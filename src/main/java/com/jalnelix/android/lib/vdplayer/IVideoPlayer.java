package com.jalnelix.android.lib.vdplayer;

import android.net.Uri;

import com.jalnelix.android.lib.vdplayer.player.VideoInfo;

/**
 * Playback controls of a video view.
 */
public interface IVideoPlayer {

    void setDataSource(Uri uri);

    void setVideoInfo(VideoInfo videoInfo);

    void setVolume(float volume);

    void start();

    void pause();

    void stop();

    void seekTo(long msec);

    long getDuration();

    long getCurrentPosition();

    int getBufferPercentage();

    boolean isStarted();

    boolean isPreparing();

    boolean isAfterPrepared();

    boolean isPlaying();

    boolean isPaused();

    boolean isBuffering();

    boolean isComplete();

    boolean isStopped();

    void setLooping(boolean looping);

    boolean isLooping();

    void setSpeed(float speed);

    void setIgnoreDestroy(boolean ignoreDestroy);
}
