/*
 * Periodically counts this process's open file descriptors and, when they exceed 95% of
 * FdLimits.maxFdCount(), reports a breakdown by descriptor kind as event 9. Each run of the task
 * from createTask goes through runFdCheck to checkFdUsage. Below the threshold checkFdUsage calls
 * restart(); above it, it calls cancel() and then reportFdDistribution. That method resolves every
 * link under /proc/<pid>/fd to a bucket name and passes the counts to reportFdStats. The first
 * check waits 60 seconds.
 */
package com.dalririo.android.lib.sentry.memory

import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.Process
import android.os.SystemClock
import android.system.Os
import android.text.TextUtils
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.api.UTEventInfo
import com.jalnelix.android.lib.ut.core.ReportType
import melrelor.memory.MemoryStats
import melrelor.periodic.PeriodicTask
import melrelor.util5.SentryLog
import java.io.File
import java.util.HashMap
import java.util.HashSet

class FdWatcher(sContext: Application, sHandler: Handler) :
    PeriodicTask(sContext, sHandler, "FdWatcher") {
    private val maxFdRatio: Float = 0.95f
    /**
     * Substrings that collapse a link target into one bucket. Matching is a case-sensitive
     * substring search, so "dev" catches any target that contains it anywhere.
     */
    private val ignoredFdKinds = HashSet<String>()

    override fun createTask(): Runnable {
        return object : Runnable {
            override fun run() {
                // A run that is already queued does nothing once the task is cancelled.
                if (getIsCancelled().get()) return
                try {
                    runFdCheck(this@FdWatcher)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    init {
        initIgnoredFdKinds()
    }

    override fun getInitialDelay(): Long {
        return 60000L
    }

    private fun initIgnoredFdKinds() {
        ignoredFdKinds.add("socket")
        ignoredFdKinds.add("eventpoll")
        ignoredFdKinds.add("eventfd")
        ignoredFdKinds.add("framework")
        ignoredFdKinds.add("dev")
    }

    private fun checkFdUsage() {
        // Get current fd list length
        val fdLength = getFdLength()
        val maxLength = FdLimits.maxFdCount()
        SentryLog.logger.log("fdLength $fdLength,maxLength $maxLength")
        // A zero limit would make the ratio infinite for any open descriptor and force a dump, so
        // this case just keeps checking. Example: limit 1024 with 980 open gives 0.957, which
        // triggers a dump; 972 gives 0.949, which restarts.
        if (maxLength == 0) {
            restart()
        } else if (fdLength / maxLength.toDouble() > this.maxFdRatio) {
            // need dump
            SentryLog.logger.log("dumpFdInfo")
            cancel()
            reportFdDistribution(fdLength)
        } else {
            restart()
        }
    }

    fun getFdLength(): Int {
        val fdSize = File("/proc/" + Process.myPid() + "/fd").listFiles().size
        SentryLog.logger.log("fdLength $fdSize")
        return fdSize
    }

    fun reportFdDistribution(fdSize: Int) {
        try {
            val start = SystemClock.elapsedRealtime()
            // The directory is listed again, so this count can differ from fdSize, which is the
            // value arg2 reports.
            val currentFds = File("/proc/" + Process.myPid() + "/fd").listFiles()
            val count = currentFds.size
            val map = HashMap<String, Int>()
            for (i in 0 until count) {
                // Below Lollipop nothing is counted, and only the timing and totals are sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        val key = Os.readlink(currentFds[i].absolutePath)
                        // If a target contains several kinds, HashSet iteration order decides
                        // which one wins. Example: "socket:[12345]" counts as "socket".
                        var fdType = ignoredFdKinds.firstOrNull {
                            key.contains(it)
                        }

                        if (TextUtils.isEmpty(fdType)) {
                            fdType = key
                        }

                        if (fdType != null) {
                            // With no kind matched, the last segment of the raw target is used:
                            // "/data/app/x/base.apk" counts as "base.apk".
                            if (fdType.contains("/")) {
                                // keep final piece of path
                                fdType = fdType.substring(fdType.lastIndexOf('/') + 1)
                            }
                        }

                        val tmp = fdType ?: key
                        if (map.containsKey(tmp)) {
                            map[tmp] = (map[tmp] ?: 1) + 1
                        } else {
                            map[tmp] = 1
                        }
                    } catch (t: Throwable) {
                        // A link that cannot be read is skipped, and the remaining descriptors are
                        // still counted.
                        t.printStackTrace()
                    }

                }
            }

            val currentTime = SystemClock.elapsedRealtime()
            reportFdStats(map, currentTime - start, fdSize)
        } catch (t: Throwable) {
            t.printStackTrace()
        }

    }

    private fun reportFdStats(map: HashMap<String, Int>, time: Long, fdSize: Int) {
        val utArgs = HashMap<String, String>()
        for ((key, value) in map) {
            // Each count is sent as text with a trailing newline.
            utArgs[key] = "$value\n"
        }
        WDUT.trackEvent(
            UTEventInfo.newBuilder().setEventId(9)
                .setArg1(time.toString())
                .setArg2(fdSize.toString() + " " + FdLimits.maxFdCount())
                .setArg3(MemoryStats.reader.readProcessInfo())
                .setReportType(ReportType.IMMEDIATELY)
                .setArgs(utArgs)
                .build()
        )
    }

    companion object {
        @JvmStatic
        fun runFdCheck(watcher: FdWatcher) {
            watcher.checkFdUsage()
        }
    }
}
