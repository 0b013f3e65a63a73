package com.jalnelix.android.lib.vdplayer;

import android.net.Uri;

import com.jalnelix.android.lib.vdplayer.player.VideoInfo;

/**
 * Playback control contract. State is reported through separate is* queries, not a single state
 * value.
 */
public interface PlayerControl {

    void start();

    /**
     * 暂停
     */
    void pause();

    /**
     * 停止
     */
    void stop();

    /**
     * 设置视频源
     *
     * @param uri 视频源
     */
    void setDataSource(Uri uri);

    void setVideoInfo(VideoInfo videoInfo);

    /**
     * 播放位置跳至指定位置
     *
     * @param time 播放的位置
     */
    void seekTo(long time);

    /**
     * 设置播放器是否循环播放
     *
     * @param isLooping 是否循环播放
     */
    void setLooping(boolean isLooping);

    /**
     * 忽略底层 SurfaceView 销毁时的资源释放操作
     *
     * @param ignoreDestroy 是否忽略
     */
    void setIgnoreDestroy(boolean ignoreDestroy);

    /**
     * 设置当前播放器音量
     *
     * @param volume 音量大小
     */
    void setVolume(float volume);

    /**
     * 设置当前播放速度
     */
    void setSpeed(float speed);

    /**
     * 视频总长度
     */
    long getDuration();

    /**
     * 当前播放位置
     */
    long getCurrentPosition();

    /**
     * 获取缓冲百分比
     */
    int getBufferPercentage();

    /**
     * 是否正在准备视频资源
     *
     * @return 是否
     */
    boolean isPreparing();

    /**
     * 是否完成视频资源准备
     *
     * @return 是否
     */
    boolean isAfterPrepared();

    /**
     * 是否正在加载更多视频数据
     *
     * @return 是否
     */
    boolean isBuffering();

    /**
     * 是否已开始播放
     *
     * @return 是否
     */
    boolean isStarted();

    /**
     * 是否正在播放
     *
     * @return 是否
     */
    boolean isPlaying();

    /**
     * 是否已暂停
     *
     * @return 是否
     */
    boolean isPaused();

    /**
     * 是否已完成播放
     *
     * @return 是否
     */
    boolean isComplete();

    /**
     * 是否已停止
     *
     * @return 是否
     */
    boolean isStopped();

    /**
     * 是否循环播放
     *
     * @return 是否
     */
    boolean isLooping();

}
