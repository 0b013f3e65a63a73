/*
 * Drives periodic loading of older recent talks using a status flag, a no-data counter and a
 * growing interval, all held in one lazily created shared instance. Start, pause and stop cancel
 * any pending tick. restartPolling runs a tick at once, and scheduleNextPoll posts one after the
 * current interval. A tick applies backoff and calls RecentTalkLoader.loadOlder only while the
 * status is running. The handler never reschedules itself, so each further tick needs another
 * scheduleNextPoll call.
 */
package com.jalnelix.android.wdb.talk.recent

import android.os.Handler
import android.os.Message
import com.fenvolin.lib.log.Logger
import com.jalnelix.android.wdb.talk.util.UserSession

class PollingManager {
    companion object {
        val instance: PollingManager by lazy { PollingManager() }
        // The loader asks for the same instance under its getter name.
        @JvmName("sharedInstance")
        fun getInstance(): PollingManager = instance
        const val STATUS_RUNNING = 0
        const val STATUS_PAUSED = 1
        const val STATUS_STOPPED = 2

        const val MAX_INTERVAL_MS = 10000L
        const val MSG_POLL = 0
    }

    private val logger = UserSession.logger

    private val backoffStep = 2000L  // 每连续3次无数据时增加的轮询间隔

    private var intervalMs = 2000L
    private var noDataCount = 0
    private var pollingStatus = STATUS_STOPPED

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, which is
     * the thread that first reads instance, so that thread must have a Looper.
     */
    private val handler = PollHandler()

    fun getLogger(): Logger {
        return logger
    }

    /**
     * Resets the counters and marks polling as running but posts no tick, so polling begins only
     * with a later scheduleNextPoll or restartPolling.
     */
    fun startPolling() {
        logger.i("开始轮询 pollingStatus: $pollingStatus, intervalTime: $intervalMs,  noDataCount: $noDataCount")
        handler.removeMessages(MSG_POLL)
        pollingStatus = STATUS_RUNNING
        intervalMs = 2000L
        noDataCount = 0
    }

    fun restartPolling() {
        logger.i("重启轮询 pollingStatus: $pollingStatus, intervalTime: $intervalMs,  noDataCount: $noDataCount")
        pollingStatus = STATUS_RUNNING
        intervalMs = 2000L
        noDataCount = 0
        onPollTick()
    }

    fun scheduleNextPoll() {
        logger.i("准备下一次轮询请求 pollingStatus: $pollingStatus, intervalTime: $intervalMs,  noDataCount: $noDataCount")
        // Dropping any queued tick first keeps at most one pending poll.
        handler.removeMessages(MSG_POLL)
        handler.sendEmptyMessageDelayed(MSG_POLL, intervalMs)
    }

    fun pausePolling() {
        logger.i("暂停轮询 pollingStatus: $pollingStatus, intervalTime: $intervalMs,  noDataCount: $noDataCount")
        handler.removeMessages(MSG_POLL)
        pollingStatus = STATUS_PAUSED
    }

    fun stopPolling() {
        logger.i("停止轮询 pollingStatus: $pollingStatus, intervalTime: $intervalMs,  noDataCount: $noDataCount")
        handler.removeMessages(MSG_POLL)
        pollingStatus = STATUS_STOPPED
        intervalMs = 2000L
        noDataCount = 0
    }

    fun resetBackoff() {
        intervalMs = 2000L
        noDataCount = 0
    }

    fun onNoData() {
        noDataCount += 1
    }

    fun onPollTick() {
        if (pollingStatus != STATUS_RUNNING) {
            return
        }
        // Each third recorded empty result adds backoffStep. Starting from 2000 ms, four such
        // rounds reach 10000 ms; a fifth would give 12000, which is clamped to MAX_INTERVAL_MS.
        // Counts above 3 are reset to 0, not carried over.
        if (noDataCount >= 3) {
            intervalMs += backoffStep
            noDataCount = 0
        }
        if (intervalMs > MAX_INTERVAL_MS) {
            intervalMs = MAX_INTERVAL_MS
        }
        RecentTalkLoader.instance.loadOlder()
    }

    private class PollHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // Clears duplicate queued ticks before running this one.
            removeMessages(MSG_POLL)
            instance.onPollTick()
        }
    }
}
