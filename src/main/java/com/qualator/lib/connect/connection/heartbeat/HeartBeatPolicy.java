/*
 * Learns, in static state shared by the whole process, how long the heartbeat gap can be while the
 * screen is off. Each getNextHeartBeatInterval call first moves a small state machine through
 * refresh and then picks a gap. onHeartBeatSuccess and onHeartBeatFail feed results back, and
 * onDisConnect resets. From idle the next beat is immediate. With the screen off, a few probes
 * follow at the minimum gap, then the gap grows one step after each success until failures or the
 * maximum move it to a stable state that reuses the last proven gap less SUCCESS_STEP.
 */
package com.qualator.lib.connect.connection.heartbeat;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.connect.utils.ConnectUtils;

/**
 * 心跳策略
 * <p/>
 * <p>
 */
class HeartBeatPolicy {

    private static Logger logger = ConnectUtils.getDefaultLogger();

    /* 成功间隔相对当前尝试间隔的回退量 */
    private static final int SUCCESS_STEP = 20 * 1000;
    // 最大连续失败次数
    private static final int MAX_HEART_FAIL_COUNT = 3;
    // 网络抖动次数，此阶段间隔不变
    private static final int NET_STATUS_TEST_COUNT = 3;

    // 心跳状态
    private static HBStatus status = HBStatus.ADIL;

    /* 默认最小心跳间隔 */
    private static int MIN_HEART_INTERVAL = 30 * 1000;
    /* 默认最大心跳间隔 */
    private static int MAX_HEART_INTERVAL = 380 * 1000;
    /* 心跳步进调整*/
    private static int HEART_STEP = 30 * 1000;

    /**
     * 当前尝试心跳间隔
     */
    private static int curHeart = MIN_HEART_INTERVAL;
    /**
     * 上一个成功的心跳间隔
     */
    private static int successHeart = MIN_HEART_INTERVAL;

    /**
     * 网络稳定性检测计次
     */
    private static int netTestCount = 0;
    /**
     * 当前连续失败次数, 失败后，重置当前心跳步进，按照成功的间隔开始继续调整
     */
    private static int curHeartFailCount = 0;
    /**
     * 稳定状态下按成功间隔心跳的连续失败次数，超过次数后重置策略
     */
    private static int successHeartFailCount = 0;

    /**
     * ADIL is the start state and the state after a failure; ACTIVE follows whenever the screen is
     * on; ADJUSTED probes growing gaps; SATBLE reuses successHeart. Only refresh, onDisConnect and
     * onHeartBeatFail change status, and the latter two both set ADIL.
     */
    private enum HBStatus {
        // 马上发送心跳包
        ACTIVE,
        ADJUSTED, SATBLE, ADIL
    }

    private HeartBeatPolicy() {
    }

    /**
     * Non-positive values are ignored. Raising the minimum lifts curHeart to it, but successHeart
     * stays below it until clear() or the next success clamps it.
     */
    public static void setMinHeartInterval(int minHeartInterval) {
        if (minHeartInterval > 0) {
            MIN_HEART_INTERVAL = minHeartInterval;
            if (curHeart < minHeartInterval) {
                curHeart = minHeartInterval;
            }
        }
    }

    public static int getMinHeartInterval() {
        return MIN_HEART_INTERVAL;
    }

    /**
     * Lowering the maximum caps successHeart at once. curHeart is left alone, but refresh then
     * finds it above the maximum and moves ADJUSTED to SATBLE once probing is over.
     */
    public static void setMaxHeartInterval(int maxHeartInterval) {
        if (maxHeartInterval > 0) {
            MAX_HEART_INTERVAL = maxHeartInterval;
            if (successHeart > maxHeartInterval) {
                successHeart = maxHeartInterval;
            }
        }
    }

    public static int getMaxHeartInterval() {
        return MAX_HEART_INTERVAL;
    }

    public static void setHeartStep(int heartStep) {
        if (heartStep > 0) {
            HEART_STEP = heartStep;
        }
    }

    public static int getHeartStep() {
        return HEART_STEP;
    }

    public static boolean isActive() {
        return status == HBStatus.ACTIVE;
    }

    /**
     * Returning early while ADIL keeps the learned gaps; since onHeartBeatFail already sets ADIL,
     * a disconnect straight after a failure does not clear them.
     */
    public static void onDisConnect() {
        if (status == HBStatus.ADIL) {
            return;
        }

        status = HBStatus.ADIL;
        clear();
        printStatus();
    }

    /**
     * In ADJUSTED the first NET_STATUS_TEST_COUNT successes only count probes; after that each
     * success stores the gap just proven, less SUCCESS_STEP, and grows curHeart by HEART_STEP.
     * With defaults, a success at 60000 gives successHeart 40000 and curHeart 90000, while a
     * success at 30000 gives 10000, clamped to 30000. In SATBLE a success clears the failure run.
     */
    public static void onHeartBeatSuccess() {
        if (status == HBStatus.ADJUSTED) {
            if (netTestCount < NET_STATUS_TEST_COUNT) {
                netTestCount++;
            } else {
                curHeartFailCount = 0;
                successHeart = curHeart - SUCCESS_STEP;
                if (successHeart < MIN_HEART_INTERVAL) {
                    successHeart = MIN_HEART_INTERVAL;
                }
                // 布置下次尝试的心跳间隔
                curHeart += HEART_STEP;
            }
        } else if (status == HBStatus.SATBLE) {
            successHeartFailCount = 0;
        }

        printStatus();
    }

    /**
     * In ADJUSTED, failures count only after the probe phase, and refresh switches to SATBLE once
     * MAX_HEART_FAIL_COUNT is reached. In SATBLE, a failure with the counter already at 3 calls
     * clear(). Every failure returns to ADIL, so the next interval request yields 0.
     */
    public static void onHeartBeatFail() {
        switch (status) {
            case ADJUSTED:
                if (netTestCount >= NET_STATUS_TEST_COUNT) {
                    curHeartFailCount++;
                }
                break;
            case SATBLE:
                if (successHeartFailCount < MAX_HEART_FAIL_COUNT) {
                    successHeartFailCount++;
                } else {
                    clear();
                }
                break;
        }

        // 重置状态，重新走起
        status = HBStatus.ADIL;

        printStatus();
    }

    /**
     * 发送心跳的重试次数
     */
    public static int getRetryCount() {
        // Returns 2 only while ADJUSTED past the probe phase, where failures count against
        // curHeart; every other case returns 1.
        if (status == HBStatus.ADJUSTED && netTestCount >= NET_STATUS_TEST_COUNT) {
            return 2;
        }

        return 1;
    }

    /**
     * 返回下一次心跳包发送的间隔,0表示立刻发送
     */
    public static long getNextHeartBeatInterval(boolean isScreenOn) {
        // oldStatus tells entering ACTIVE from staying in it: the first ACTIVE call returns 0,
        // later ones the minimum. Since refresh runs here, every call advances the state machine.
        HBStatus oldStatus = status;
        refresh(isScreenOn);

        long interval;

        switch (status) {
            case ACTIVE:
                // 已处于活跃状态时按最小间隔发送，否则立即发送
                if (oldStatus == HBStatus.ACTIVE) {
                    interval = MIN_HEART_INTERVAL;
                } else {
                    return 0;
                }
                break;
            case ADJUSTED:
                // For example, with netTestCount 2 the gap is the minimum, and with netTestCount 3
                // it is curHeart.
                interval = netTestCount < NET_STATUS_TEST_COUNT ? MIN_HEART_INTERVAL : curHeart;
                break;
            case SATBLE:
                interval = successHeart;
                break;
            default:
                // 立即发送心跳
                return 0;
        }

        return interval;
    }

    /**
     * Screen on always forces ACTIVE and restarts the probe count. With the screen off, ADIL goes
     * to ACTIVE and ACTIVE to ADJUSTED, so leaving ACTIVE takes one extra call.
     */
    private static void refresh(boolean isScreenOn) {
        logger.i("refresh heartbeat status... ");
        if (isScreenOn) {
            status = HBStatus.ACTIVE;
            netTestCount = 0;
            printStatus();
            return;
        }

        switch (status) {
            case ACTIVE:
                status = HBStatus.ADJUSTED; // 锁屏情况下进入尝试状态
                break;
            case ADJUSTED:
                if (netTestCount < NET_STATUS_TEST_COUNT) {
                    status = HBStatus.ADJUSTED;
                } else {
                    // For example, stepping by 30000 from 30000 reaches 390000, which is above a
                    // 380000 maximum, so the next refresh chooses SATBLE.
                    if (curHeartFailCount < MAX_HEART_FAIL_COUNT
                            && curHeart <= MAX_HEART_INTERVAL) {
                        status = HBStatus.ADJUSTED;
                    } else {
                        // 按照预定步长的尝试失败或超过最大间隔，进入稳定状态
                        status = HBStatus.SATBLE;
                    }
                }
                break;
            case SATBLE:
                status = HBStatus.SATBLE;
                break;
            case ADIL:
                status = HBStatus.ACTIVE;
                break;
            default:
                break;
        }

        printStatus();
    }

    private static void clear() {
        // Resets both gaps to the current minimum and every counter; status is left to the caller.
        successHeart = curHeart = MIN_HEART_INTERVAL;
        netTestCount = curHeartFailCount = successHeartFailCount = 0;
    }

    private static void printStatus() {
        StringBuilder sb = new StringBuilder();
        sb.append("current heartbeat status : ").append(status)
                .append(" ,curHeart : ").append(curHeart)
                .append(" ,netTestCount : ").append(netTestCount)
                .append(" ,curHeartFailCount : ").append(curHeartFailCount)
                .append(" ,successHeartFailCount : ").append(successHeartFailCount);
        logger.d(sb.toString());
    }
}
