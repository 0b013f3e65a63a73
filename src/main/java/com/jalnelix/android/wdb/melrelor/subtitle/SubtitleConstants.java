/*
 * Non-instantiable holder of one subtitle constant, a default width of 208.
 */
package com.jalnelix.android.wdb.melrelor.subtitle;

/**
 * 字幕层常量。
 */
public final class SubtitleConstants {

    private SubtitleConstants() {
    }

    /**
     * 默认宽度
     */
    public static final int DEFAULT_WIDTH_PX = 208;

}
