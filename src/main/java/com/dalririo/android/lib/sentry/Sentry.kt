/*
 * Sets up process-wide monitoring once per process. init records an uptime origin, stores the
 * application and config, starts a background handler thread, creates the memory, FD and
 * process-info watchers that the config enables, installs a default uncaught-exception handler
 * that receives the previous one, and optionally initializes ShrinkVssMonitor. The created
 * watchers share one list: an AppStatusManager callback starts them when the app comes to the
 * foreground and pauses them when it goes to the background, together with ShrinkVssMonitor reset
 * and release. preInit may run earlier to fix the origin that formatUptime measures from.
 */
package com.dalririo.android.lib.sentry

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.os.SystemClock
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread
import com.jalnelix.android.lib.instrument.thread.ShadowThread
import com.jalnelix.android.lib.ut.core.manager.AppStatusManager
import com.dalririo.android.lib.sentry.memory.FdWatcher
import com.dalririo.android.lib.sentry.memory.MemoryWatcher
import com.dalririo.android.lib.sentry.memory.RunnableProvider
import com.dalririo.android.lib.sentry.memory.SentryOomHandler
import melrelor.memory.ProcessInfoWatcher
import melrelor.periodic.PeriodicTask
import melrelor.memory2.ShrinkVssMonitor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * All state and entry points live in the companion object; the class itself declares nothing else.
 */
class Sentry {

    companion object {

        // 初始化标志位
        private val initFlag = AtomicBoolean()
        // 安全退出标志位
        private val quitFlag = AtomicBoolean()
        // 当前进程是否为64位
        var start = false
            private set
        // 各监控任务
        private val watchers = mutableListOf<PeriodicTask?>()
        // 启动时间
        private var startTime: Long? = null

        /**
         * Set only by init; initMemoryWatchers and initRegionSpace dereference it with !!, so they
         * depend on init having assigned it first.
         */
        private var application: Application? = null
        private var builder: SentryBuilder? = null
        // 子线程
        private var thread: HandlerThread? = null
        // Sentry的Handler对象
        private var handler: Handler? = null

        // OOMHandler对象
        private var oomHandler: SentryOomHandler? = null



        /**
         * Also added to watchers; kept separately so stopMemoryDump can cancel it.
         */
        private var memoryDumpWatcher: MemoryWatcher? = null

        private var fdDumpWatcher: FdWatcher? = null

        private var processInfoWatcher: ProcessInfoWatcher? = null

        /**
         * Returns start, which init sets from Process.is64Bit on API 23 and above; on older
         * devices it stays false.
         */
        fun isStarted(): Boolean = start

        fun isInitialized(): Boolean = initFlag.get()

        /**
         * Returns null for any application.
         */
        fun getExtraInfo(application: Application): HashMap<String, Any>? {
            return null
        }

        fun onSentryInit(application: Application) {}

        fun onSentryStart(application: Application) {}

        fun onSentryStop(application: Application?) {}

        fun onSentryExit(application: Application?) {}

        fun onSentryContext(context: Context?) {}

        fun init(context: Application, config: SentryBuilder?) {
            // compareAndSet turns every later call into a no-op, even one with a different config,
            // so the first caller's application and config are kept.
            if (initFlag.compareAndSet(false, true)) {
                // Keeps an earlier preInit timestamp, because recordStartTime only writes when
                // none is set.
                recordStartTime()
                application = context
                builder = config
                // Must run before initMemoryWatchers, which builds each watcher with handler!!,
                // and before the crash handler, which relies on oomHandler created there.
                startHandlerThread()
                initMemoryWatchers()
                installCrashHandler()
                // app启动时计算是否是64位的
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    start = Process.is64Bit()
                }
                // With a null config the region space monitor is not initialized.
                initRegionSpace()
                // Registered only on the first init. With no watchers enabled, the foreground and
                // background events still reset or release ShrinkVssMonitor.
                AppStatusManager.getInstance().addAppStatusCallback(object : AppStatusManager.AppStatusCallback {
                    override fun onForeground() {
                    }

                    override fun onBackground() {

                    }

                    override fun onApplicationForeground() {
                        ShrinkVssMonitor.reset()
                        for (watcher in watchers) {
                            watcher?.start()
                        }
                    }

                    override fun onApplicationBackground() {
                        ShrinkVssMonitor.release()
                        for (watcher in watchers) {
                            watcher?.pause()
                        }
                    }
                })
            }
        }

        // Marks the start that uptimes count from, before the config arrives and init runs.
        fun preInit() {
            recordStartTime()
        }

        // An OutOfMemoryError that reaches the crash handler is reported when the config enables
        // the OOM task.
        internal fun handleUncaught(t: Thread, e: Throwable) {
            // A null builder makes the check false, so no OOM is reported before init.
            if (e is OutOfMemoryError && builder?.bEnableOomTask == true) {
                oomHandler?.handleOutOfMemory(e, t)
            }
        }

        fun recordStartTime() {
            if (startTime == null) {
                startTime = SystemClock.elapsedRealtime()
            }
        }

        fun formatUptime(): String {
            val currentTime = SystemClock.elapsedRealtime()
            // With no recorded start, the difference is about zero, giving "0 时 0 分 0 秒".
            var upTime = currentTime - (startTime ?: SystemClock.elapsedRealtime())
            if (upTime < 0) {
                return ""
            }
            val minute: Long = 60L * 1000
            val hour = minute * 60
            val day = 24 * hour
            // Example: 90061000 ms gives days 1, hours 1, minutes 1, then 90061 − 86400 − 3600 −
            // 60 = 1 second, printed as "25 时 1 分 1 秒" because days are folded into hours.
            val days = upTime / day
            val hours = (upTime - days * day) / hour
            val minutes = (upTime - days * day - hours * hour) / minute
            upTime /= 1000
            upTime = upTime - days * day / 1000 - hours * hour / 1000 - minutes * minute / 1000
            return (days * 24 + hours).toString() + " 时 " + minutes + " 分 " + upTime + " 秒"
        }

        fun quitHandlerThread() {
            // Only the first call quits the thread; init never starts another, so the handler
            // stays tied to a finished looper.
            if (quitFlag.compareAndSet(false, true)) {
                if (thread != null) {
                    thread!!.quit()
                }
            }
        }

        fun stopMemoryDump() {
            // The watcher stays in watchers, so later foreground callbacks still call start on it.
            memoryDumpWatcher?.cancel()
        }

        fun stopFdDump() {
            fdDumpWatcher?.cancel()
        }
        fun stopProcessInfo() {
            processInfoWatcher?.cancel()
        }

        private fun startHandlerThread() {
            thread = ShadowHandlerThread.newHandlerThread(
                "Sentry_handlerThread",
                "\u200bcom.dalririo.android.lib.sentry.Sentry\$Companion"
            )
            // NORM_PRIORITY 5 plus 5 equals 10, the Java maximum priority.
            thread!!.priority = Thread.NORM_PRIORITY + 5
            ShadowThread.setThreadName(thread!!, "\u200bcom.dalririo.android.lib.sentry.Sentry\$Companion").start()
            // Built after start, because HandlerThread only provides its looper once the thread is
            // running.
            handler = Handler(thread!!.looper)
            // This runnable is the first task queued on the thread.
            handler!!.post(RunnableProvider().createRunnable())
            oomHandler = SentryOomHandler()
        }

        private fun initMemoryWatchers() {
            // With a null config no watcher is created and watchers stays empty.
            if (builder == null) return
            if (builder!!.bEnableMemoryDumpEnable) {
                memoryDumpWatcher = MemoryWatcher(application!!, handler!!)
                memoryDumpWatcher!!.setSharkDumpEnabled(builder!!.userShark)
                watchers.add(memoryDumpWatcher)
            }

            if (builder!!.bEnableFDDumpEnable) {
                fdDumpWatcher = FdWatcher(application!!, handler!!)
                watchers.add(fdDumpWatcher)
            }

            if (builder!!.bEnableProcessInfoWatchTask) {
                processInfoWatcher = ProcessInfoWatcher(application!!, handler!!)
                watchers.add(processInfoWatcher)
            }
        }

        private fun initRegionSpace() {
            if (builder?.bEnableRegionSpace == true) {
                ShrinkVssMonitor.init(application!!)
            }
        }

        private fun installCrashHandler() {
            // The previous default handler is captured and handed to UncaughtHandler.
            val oldHandler: Thread.UncaughtExceptionHandler? =
                Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(UncaughtHandler(oldHandler))
        }
    }
}
