package com.jalnelix.android.lib.media.ugckit.video.analyaze;

/**
 * 帧分析抽象，用于指定帧分析interface泛型约束
 */
abstract class TimedFrame {
    /** 帧分析的时间，需要记录下来方便最后结果合并处理 */
    public int timeMs;
};
