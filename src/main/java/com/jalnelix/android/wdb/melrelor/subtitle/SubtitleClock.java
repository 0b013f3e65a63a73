package com.jalnelix.android.wdb.melrelor.subtitle;

/** 字幕层时间抽象。 */
public interface SubtitleClock {
    /** 返回当前时间（毫秒） */
    long nowMillis();
}
