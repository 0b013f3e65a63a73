package com.jalnelix.android.lib.media.resample;

/**
 * Ordinals run 0 to 12 in declaration order, so reordering changes any ordinal-based mapping.
 * AV_SAMPLE_FMT_NB is a count, not a format.
 */
public enum AVSampleFormat {
    /**
     * 无符号 8 位整数
     */
    AV_SAMPLE_FMT_U8,
    /**
     * 有符号 16 位整数
     */
    AV_SAMPLE_FMT_S16,
    /**
     * 有符号 32 位整数
     */
    AV_SAMPLE_FMT_S32,
    /**
     * 浮点数
     */
    AV_SAMPLE_FMT_FLT,
    /**
     * 双精度浮点数
     */
    AV_SAMPLE_FMT_DBL,
    /**
     * 无符号 8 位整数，每个声道一个平面
     */
    AV_SAMPLE_FMT_U8P,
    /**
     * 有符号 16 位整数，每个声道一个平面
     */
    AV_SAMPLE_FMT_S16P,
    /**
     * 有符号 32 位整数，每个声道一个平面
     */
    AV_SAMPLE_FMT_S32P,
    /**
     * 浮点数，每个声道一个平面
     */
    AV_SAMPLE_FMT_FLTP,
    /**
     * 双精度浮点数，每个声道一个平面
     */
    AV_SAMPLE_FMT_DBLP,
    /**
     * 有符号 64 位整数
     */
    AV_SAMPLE_FMT_S64,
    /**
     * 有符号 64 位整数，每个声道一个平面
     */
    AV_SAMPLE_FMT_S64P,
    /**
     * 采样格式的数量
     */
    AV_SAMPLE_FMT_NB
}
