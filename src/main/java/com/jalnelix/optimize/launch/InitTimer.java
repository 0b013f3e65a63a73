/*
 * Measures how long each of the four SDK groups takes to initialize, keeping one start timestamp
 * per group in a lazily created singleton. Each group's task calls its mark method in prepare and
 * its log method in finish on the same thread, so a start field is written and read by that one
 * thread. Nothing is recorded or logged unless timing is turned on in WDInitConfig.
 */
package com.jalnelix.optimize.launch;

/**
 * 初始化各个组的计时器
 */
public class InitTimer {

    private static volatile InitTimer instance;

    private InitTimer() {
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static InitTimer getInstance() {
        if (instance == null) {
            synchronized (InitTimer.class) {
                if (instance == null) {
                    instance = new InitTimer();
                }
            }
        }
        return instance;
    }

    // timer
    private long baseStartTime;
    private long businessStartTime;
    private long techStartTime;
    private long externalStartTime;

    /**
     * 标记BaseSDK启动时间
     */
    public void markBaseStart() {
        if (WDInitConfig.isTimingEnabled()) {
            baseStartTime = System.currentTimeMillis();
        }
    }

    /**
     * 输出BaseSDK的初始化耗时
     */
    public void logBaseCost() {
        if (WDInitConfig.isTimingEnabled()) {
            // The cost is in wall-clock milliseconds; for example, a mark at 1000 and a log at
            // 1250 prints 250. abs keeps the value non-negative if the system clock moves back.
            long cost = Math.abs(System.currentTimeMillis() - baseStartTime);
            WDInitHelper.e("======> BaseSDKInit 实际初始化耗时：" + cost);
        }
    }

    /**
     * 标记业务SDK的启动时间
     */
    public void markBusinessStart() {
        if (WDInitConfig.isTimingEnabled()) {
            businessStartTime = System.currentTimeMillis();
        }
    }

    /**
     * 输出业务SDK的初始化耗时
     */
    public void logBusinessCost() {
        if (WDInitConfig.isTimingEnabled()) {
            long cost = Math.abs(System.currentTimeMillis() - businessStartTime);
            WDInitHelper.e("======> BusinessSDKInit 实际初始化耗时：" + cost);
        }
    }

    /**
     * 标记科技SDK的启动时间
     */
    public void markTechStart() {
        if (WDInitConfig.isTimingEnabled()) {
            techStartTime = System.currentTimeMillis();
        }
    }

    /**
     * 输出科技SDK的初始化耗时
     */
    public void logTechCost() {
        if (WDInitConfig.isTimingEnabled()) {
            long cost = Math.abs(System.currentTimeMillis() - techStartTime);
            WDInitHelper.e("======> TechSDKInit 实际初始化耗时：" + cost);
        }
    }

    /**
     * 标记外部接入SDK的启动时间
     */
    public void markExternalStart() {
        if (WDInitConfig.isTimingEnabled()) {
            externalStartTime = System.currentTimeMillis();
        }
    }

    /**
     * 输出外部接入SDK的初始化耗时
     */
    public void logExternalCost() {
        if (WDInitConfig.isTimingEnabled()) {
            long cost = Math.abs(System.currentTimeMillis() - externalStartTime);
            WDInitHelper.e("======> ExternalSDKInit 实际初始化耗时：" + cost);
        }
    }
}
