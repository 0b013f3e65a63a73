package com.jalnelix.android.lib.media.ugckit.video.analyaze;

import android.graphics.Bitmap;

// 帧分析接口
interface FrameAnalyzer<T extends TimedFrame> {
    /**
     * 对帧图片做分析
     * @param timeMs 帧时间点，必传参数，后期分析结果需要合并统计
     * @param frame 帧图片
     * @return T extends TimedFrame 统计信息（时间点） 抽象类
     */
    T analyzeFrame(int timeMs, Bitmap frame);
}
