/*
 * Mutable holder for a stall-watch off switch and its reporting threshold.
 */
package com.jalnelix.android.lib.guard.internal;

public class BlockConfig {

    /**
     * 是否关闭了卡顿监控
     */
    public boolean closeWatchBlock;
    /**
     * 上报卡顿的阈值
     */
    public int blockTimeMils;
}
