/*
 * Builds and sends an out-of-memory report (event 8) when handleOutOfMemory receives an
 * OutOfMemoryError and the thread that threw it. The error text picks one of three OomType values,
 * and all live threads are grouped into counts by a normalized name. The fd limit, thread count,
 * process info and memory info are joined into one detail string. reportOom adds the current page,
 * falling back to "Sentry", and sends everything immediately. The handling flag lets only the
 * first call through until setHandling(false) clears it.
 */
package com.dalririo.android.lib.sentry.memory

import android.os.SystemClock
import android.text.TextUtils
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.api.UTEventInfo
import com.jalnelix.android.lib.ut.core.ReportType
import com.dalririo.android.lib.sentry.SentryMonitor
import melrelor.memory.MemoryStats
import melrelor.util5.SentryLog
import java.io.PrintWriter
import java.io.StringWriter
import java.util.HashMap
import java.util.HashSet

class SentryOomHandler {
    /**
     * Set by the first handleOutOfMemory call and never cleared there, so later errors are ignored
     * while it stays true.
     */
    private var handling: Boolean = false
    /**
     * Thread names containing any of these substrings are left out of the counts. Matching is
     * case-sensitive, so "ok" also drops a name such as "hook".
     */
    private val systemThreadKeywords = HashSet<String>()
    /**
     * A thread name containing one of these is counted under the keyword itself rather than under
     * its full name.
     */
    private val thirdPartyThreadKeywords = HashSet<String>()

    enum class OomType {
        OOM_NO_SPACE,
        OOM_FRAGMENT_SPACE,
        OOM_THREAD
    }

    init {
        initThreadKeywords()
    }

    fun setHandling(handling: Boolean) {
        this.handling = handling
    }

    fun getHandling(): Boolean {
        return handling
    }

    private fun initThreadKeywords() {
        // system thread
        systemThreadKeywords.add("chrome")
        systemThreadKeywords.add("Binder")
        systemThreadKeywords.add("androidx")
        systemThreadKeywords.add("TP")

        systemThreadKeywords.add("main")
        systemThreadKeywords.add("ok")
        systemThreadKeywords.add("Ok")
        systemThreadKeywords.add("beacon")
        systemThreadKeywords.add("Jit")
        systemThreadKeywords.add("chromium")
        systemThreadKeywords.add("WifiManager")
        systemThreadKeywords.add("looper")
        systemThreadKeywords.add("FinalizerDaemon")
        systemThreadKeywords.add("logging")
        systemThreadKeywords.add("hwui")
        systemThreadKeywords.add("Reference")
        systemThreadKeywords.add("down")
        systemThreadKeywords.add("FileObserver")

        // third party thread
        thirdPartyThreadKeywords.add("weex")
        thirdPartyThreadKeywords.add("bugly")
        thirdPartyThreadKeywords.add("qiyukf")
        thirdPartyThreadKeywords.add("tencent")
        thirdPartyThreadKeywords.add("Rx")
        thirdPartyThreadKeywords.add("jiguang")

    }

    fun handleOutOfMemory(error: OutOfMemoryError, t: Thread) {

        if (handling) {
            return
        }
        handling = true
        try {
            val start = SystemClock.elapsedRealtime()
            val args = HashMap<String, Any>()
            // This text, the message plus one frame per line, is only used to pick the OomType.
            // The report carries the full printStackTrace output instead.
            val crashInfo = formatThrowable(error) ?: return
            // Stack traces of all live threads
            val stacktraces = Thread.getAllStackTraces()
            // OOM type
            var oomType = OomType.OOM_NO_SPACE
            // "fragmentation" is tested first, so text containing both words is classified as
            // fragment space. Text containing neither stays OOM_NO_SPACE.
            if (crashInfo.contains("fragmentation")) {
                oomType = OomType.OOM_FRAGMENT_SPACE
            } else if (crashInfo.contains("pthread_create")) {
                oomType = OomType.OOM_THREAD
            }
            // Get threads as a group by name
            val threadInfo = groupThreadsByName(stacktraces)
            // Add fd, thread and process info to crash log
            val threadCount = stacktraces?.size
            // The cost time covers everything from start up to its place in this string, including
            // stack collection, grouping and the fd, thread and process reads before it.
            val crashDetail =
                " max fd: ${FdLimits.maxFdCount()}\n" +
                        " |Thread count: ${threadCount}\n" +
                        " |processInfo: ${MemoryStats.reader.readProcessInfo()}\n" +
                        " |crash ThreadName: ${t.name}" +
                        " |cost time: ${SystemClock.elapsedRealtime() - start}" +
                        (" |" + MemInfoReader.meminfo.summary()) +
                        " |app live: ${SentryMonitor.getInitFlag()}"
            // Full stack trace of the error
            val sw = StringWriter()
            error.printStackTrace(PrintWriter(sw))
            reportOom(oomType, crashDetail, sw.toString(), threadInfo)
        } catch (throwable: Throwable) {
            SentryLog.logger.log("handleOomError error " + throwable.toString())
            throwable.printStackTrace()
        }
    }

    private fun reportOom(
        oomType: OomType,
        crashDetail: String,
        crashInfo: String,
        threadInfo: HashMap<String, Any>?
    ) {
        val utArgs = HashMap<String, String>()
        threadInfo?.forEach { (key, value) ->
            utArgs[key] = value.toString()
        }

        // Try getting a page as originating page
        var page: String? = ""
        // page stays "" if getCurPage throws, and the check below then turns it into "Sentry".
        try {
            page = WDUT.getCurPage()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Default to Sentry
        if (TextUtils.isEmpty(page)) {
            page = "Sentry"
        }

        val beaconInfo = UTEventInfo.newBuilder()
            .setEventId(8).setArg1(oomType.toString())
            .setArg2(crashDetail).setArg3(crashInfo)
            .setReportType(ReportType.IMMEDIATELY)
        WDUT.trackEvent(beaconInfo.setPage(page!!).setArgs(utArgs).build())
        // The 50 ms pause runs on the caller's thread, the one handling the error, after
        // trackEvent returns.
        Thread.sleep(50)
    }

    fun groupThreadsByName(stacktraces: Map<Thread, Array<StackTraceElement>>?): HashMap<String, Any>? {
        // An empty map yields null rather than an empty group, and reportOom then sends no thread
        // args.
        if (stacktraces!!.isEmpty()) return null
        val groups = HashMap<String, Any>()
        for (entry in stacktraces) {
            try {
                val originName = entry?.key?.name ?: ""
                var groupName = normalizeThreadName(originName)
                // Skips threads whose name matched a system keyword or was empty.
                if (TextUtils.isEmpty(groupName)) continue
                if (groups.containsKey(groupName)) {
                    // Example: "RxCachedThreadScheduler-1" and "RxCachedThreadScheduler-2" both
                    // normalize to "Rx", giving Rx = 2.
                    groups[groupName] = (groups[groupName] as Int) + 1
                } else {
                    groups[groupName] = 1
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return groups
    }

    private fun normalizeThreadName(originName: String): String {
        // system thread skip
        val system = systemThreadKeywords.firstOrNull { originName.contains(it) }
        if (!TextUtils.isEmpty(system)) return ""

        // third party lib like weex / bugly / qiyu ...
        val thirdparty = thirdPartyThreadKeywords.firstOrNull { originName.contains(it) }
        if (!TextUtils.isEmpty(thirdparty)) {
            return thirdparty ?: ""
        }

        // Generic names are kept whole, so each "Thread-N" gets its own count of 1.
        if (originName.contains("Thread-")) return originName

        // Only the prefix text is removed. "com.fenvolin.lib.Worker" becomes ".Worker".
        return originName.replace("com.jalnelix.android.lib", "")
            .replace("com.qualator.lib", "")
            .replace("com.dalririo.android.lib", "")
            .replace("com.qualator.lib", "")
            .replace("com.android.jalnelix.lib", "")
            .replace("com.qualator.framework", "")
            .replace("com.fenvolin.lib", "")
    }

    private fun formatThrowable(e: Throwable): String {
        // An empty string here leaves the error classified as OOM_NO_SPACE.
        if (e.stackTrace == null) return ""
        val formatter = StringBuilder()
        formatter.append(e.message).append("\n")
        for (element in e.stackTrace) {
            formatter.append(element).append("\n")
        }
        return formatter.toString()
    }
}
