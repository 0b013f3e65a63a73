/*
 * Adaptive heartbeat intervals, kept as a static state machine shared by the whole process. Each
 * getNextInterval call first moves the status and then returns the delay for the new status; the
 * success and failure callbacks change counters and intervals between those calls. From ADIL the
 * first call returns 0, meaning send now. Later calls step through ACTIVE to ADJUSTED, which runs
 * test beats at minInterval and then lengthens currentInterval by intervalStep after each success,
 * until it settles in SATBLE on stableInterval. Any failure drops the status back to ADIL.
 */
package com.fenvolin.lib.link.network.heartbeat;

import melrelor.linkutil.LinkLog;

class HeartBeatPolicy {

    private enum HBStatus {
        ACTIVE, //活跃状态
        ADJUSTED, //调整状态
        SATBLE, //稳定状态
        ADIL, //待观察状态
    }

    private HeartBeatPolicy() {
    }

    private static final int STABLE_THRESHOLD = 3; //进入稳定状态的阈值

    private static final int MAX_TEST_COUNT = 3; // 测试心跳最大次数

    private static HBStatus status = HBStatus.ADIL;

    private static int minInterval = 30 * 1000; //最小心跳间隔

    private static int maxInterval = 570 * 1000; //最大心跳间隔，默认9分30秒

    /**
     * After each success at currentInterval, stableInterval is set this far below it, but never
     * under minInterval.
     */
    private static final int HEART_STEP = 20 * 1000; //递减心跳和稳定状态心跳需要相差的固定值

    private static int intervalStep = 1 * 60 * 1000; //心跳间隔逐渐增加的值

    private static int currentInterval = minInterval; //当前心跳间隔

    private static int stableInterval = minInterval; //稳定状态心跳

    private static int netTestCount = 0; //测试当前网络心跳的连续成功次数

    private static int curHeartFailCount = 0; //调整状态当前 Interval 心跳的失败次数

    private static int successHeartFailCount = 0; //稳定状态心跳的失败次数

    public static void setMinInterval(int interval) {
        if (interval > 0) {
            minInterval = interval;
            // Only currentInterval is raised; stableInterval can stay below the new minimum until
            // resetCounters runs.
            if (currentInterval < interval) {
                currentInterval = interval;
            }
        }
    }

    public static int getMinInterval() {
        return minInterval;
    }

    public static void setMaxInterval(int interval) {
        if (interval > 0) {
            maxInterval = interval;
            if (stableInterval > interval) {
                stableInterval = interval;
            }
        }
    }

    public static int getMaxInterval() {
        return maxInterval;
    }

    public static void setIntervalStep(int step) {
        if (step > 0) {
            intervalStep = step;
        }
    }

    public static int getIntervalStep() {
        return intervalStep;
    }

    /**
     * 是否处于活跃状态
     */
    public static boolean isActive() {
        return status == HBStatus.ACTIVE;
    }

    /**
     * 重置状态
     */
    public static void reset() {
        // When the status is already ADIL it returns without clearing the counters, so after
        // onHeartBeatFail the learned intervals and counts are kept.
        if (status == HBStatus.ADIL) {
            return;
        }
        status = HBStatus.ADIL;
        resetCounters();
        logStatus();
    }

    /**
     * 心跳发送成功回调
     */
    public static void onHeartBeatSuccess() {
        if (status == HBStatus.ADJUSTED) {
            // The first MAX_TEST_COUNT successes only count test beats. After that, each success
            // makes the proven interval minus HEART_STEP the stable interval and tries a longer
            // one. With the defaults, success at 30s keeps stable at 30s (10s is clamped up) and
            // tries 90s next. Success at 570s sets stable to 550s and tries 630s, which is above
            // maxInterval, so the next status is SATBLE.
            if (netTestCount < MAX_TEST_COUNT) {
                netTestCount++;
            } else {
                curHeartFailCount = 0;
                stableInterval = currentInterval - HEART_STEP;
                if (stableInterval < minInterval) {
                    stableInterval = minInterval;
                }
                currentInterval = currentInterval + intervalStep;
            }
        } else if (status == HBStatus.SATBLE) {
            successHeartFailCount = 0;
        }

        logStatus();
    }

    /**
     * 心跳发送失败回调
     */
    public static void onHeartBeatFail() {
        switch (status) {
            case ACTIVE:
                //Nothing to do
                break;
            case ADJUSTED:
                // Failures count only once testing is done; STABLE_THRESHOLD of them with no
                // success in between move ADJUSTED to SATBLE in updateStatus.
                if (netTestCount >= MAX_TEST_COUNT) {
                    curHeartFailCount++;
                }
                break;
            case SATBLE:
                // The fourth failure in SATBLE without a success in between resets both intervals
                // and all counters to their minimums.
                if (successHeartFailCount < STABLE_THRESHOLD) {
                    successHeartFailCount++;
                } else {
                    resetCounters();
                }
                break;
            case ADIL:
                //Nothing to do
                break;
            default:
                break;
        }

        // Every failure, in any status, ends in ADIL, so the next getNextInterval returns 0.
        status = HBStatus.ADIL;
        logStatus();
    }

    /**
     * 取心跳重发因子，当处于调整状态，且测试心跳成功次数达到 MAX_TEST_COUNT 时，重发因子为2
     */
    public static int getRetryFactor() {
        // HeartBeatTask reads this as its maximum number of sends, so one lost reply while a
        // longer interval is being tried does not fail the beat.
        return (status == HBStatus.ADJUSTED && netTestCount >= MAX_TEST_COUNT) ? 2 : 1;
    }

    /**
     * 获取下一次的心跳间隔，0表示立即发送心跳
     *
     * @param isOptimized 为 true 时转为活跃状态
     * @return 心跳间隔（毫秒）
     */
    public static long getNextInterval(boolean isOptimized) {
        HBStatus oldStatus = status;
        updateStatus(isOptimized);

        long newInterval = 0;
        switch (status) {
            case ACTIVE:
                // Entering ACTIVE from another status beats at once; staying in ACTIVE beats every
                // minInterval.
                newInterval = (oldStatus == HBStatus.ACTIVE ? minInterval : 0);
                break;
            case ADJUSTED:
                newInterval = (netTestCount < MAX_TEST_COUNT ? minInterval : currentInterval);
                break;
            case SATBLE:
                newInterval = stableInterval;
                break;
            default:
                break;
        }

        return newInterval;
    }

    /**
     * 更新当前心跳的状态
     *
     * @param isOptimized 为 true 时转为活跃状态
     */
    private static void updateStatus(boolean isOptimized) {
        LinkLog.debug("刷新心跳状态...");

        // An optimized request forces ACTIVE and restarts the test count; the other counters and
        // both intervals are kept.
        if (isOptimized) {
            status = HBStatus.ACTIVE;
            netTestCount = 0;
            logStatus();
            return;
        }

        switch (status) {
            case ACTIVE:
                status = HBStatus.ADJUSTED;
                break;
            case ADJUSTED:
                // Stays ADJUSTED while testing, or while fewer than STABLE_THRESHOLD failures have
                // been seen and the interval being tried is within maxInterval.
                if (netTestCount < MAX_TEST_COUNT || (curHeartFailCount < STABLE_THRESHOLD && currentInterval <= maxInterval)) {
                    status = HBStatus.ADJUSTED;
                } else {
                    status = HBStatus.SATBLE;
                }
                break;
            case SATBLE:
                status = HBStatus.SATBLE; //不设置稳定后的状态变更条件
                break;
            case ADIL:
                status = HBStatus.ACTIVE;
                break;
            default:
                break;
        }

        logStatus();
    }

    /**
     * 重置状态相关参数
     */
    private static void resetCounters() {
        // Both intervals go back to the minimum, which also carries a minInterval set through
        // setMinInterval into stableInterval.
        stableInterval = currentInterval = minInterval;
        netTestCount = 0;
        curHeartFailCount = 0;
        successHeartFailCount = 0;
    }

    private static void logStatus() {
        StringBuilder sb = new StringBuilder();
        sb.append("当前心跳状态: ");
        sb.append(status);
        sb.append(", curHeart: ");
        sb.append(currentInterval);
        sb.append(", netTestCount: ");
        sb.append(netTestCount);
        sb.append(", curHeartFailCount: ");
        sb.append(curHeartFailCount);
        sb.append(", successHeartFailCount: ");
        sb.append(successHeartFailCount);
        LinkLog.debug(sb.toString());
    }
}
