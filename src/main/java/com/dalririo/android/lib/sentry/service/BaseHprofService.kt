/*
 * Runs heap dump analysis in background intent services and reports the outcome. launchAnalysis
 * puts the dump path and memory figures into an intent under the companion keys and starts the
 * given service class. onHandleIntent passes that intent to the subclass's analyzeDump, which
 * reads the same keys. The subclass then calls broadcastResultPath to announce its output file and
 * trackDumpStats to send timing and size figures as an analytics event.
 */
package com.dalririo.android.lib.sentry.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.api.UTEventInfo
import java.io.IOException

abstract class BaseHprofService(name: String) : IntentService(name) {

    /**
     * Any exception thrown by analyzeDump is caught and discarded, so a failed run sends neither
     * the result broadcast nor the stats event.
     */
    override fun onHandleIntent(intent: Intent?) {
        try {
            analyzeDump(intent)
        } catch (ignored: Exception) {
        }

    }

    @Throws(IOException::class)
    abstract fun analyzeDump(intent: Intent?)

    val dumpResultAction = "com.dalririo.android.lib.sentry.dump_result"

    /**
     * The three numbers become string arguments 1 to 3 in the order given, and args is attached as
     * the event's extra map.
     */
    fun trackDumpStats(durationMillis: Long, java_heap: Long, fileSize: Long, args: HashMap<String, Any>) {
        val caughtEvent = UTEventInfo.newBuilder()
                .setEventId(3017)
                .setArg1(durationMillis.toString())
                .setArg2(java_heap.toString())
                .setArg3(fileSize.toString())
                .setArgs(args)
                .build()
        WDUT.trackEvent(caughtEvent)
    }

    fun broadcastResultPath(path: String) {
        try {
            val intent = Intent()
            intent.action = dumpResultAction
            intent.putExtra("path", path)
            // Setting the package limits delivery of the broadcast to components of this app; any
            // exception while sending is dropped.
            intent.`package` = packageName

            sendBroadcast(intent)
        } catch (e: Exception) {
        }

    }

    companion object {
        // Intent extra keys shared by the launcher and the analysis services
        var pathKey = "com.dalririo.android.lib.sentry.ANALYSIS"
            private set
        var totalMemoryKey = "com.dalririo.android.lib.sentry.MEMORY_TOTAL"
            private set
        var usedMemoryKey = "com.dalririo.android.lib.sentry.MEMORY_USED"
            private set
        var dumpCostKey = "com.dalririo.android.lib.sentry.DUMP_COST"
            private set

        fun launchAnalysis(context: Context, path: String, totalMemory: Long, usedMemory: Long, dumpCost: Long, serviceClass: Class<*>?) {
            val intent = Intent(context, serviceClass)
            intent.putExtra(pathKey, path)
            intent.putExtra(totalMemoryKey, totalMemory)
            intent.putExtra(usedMemoryKey, usedMemory)
            intent.putExtra(dumpCostKey, dumpCost)
            context.startService(intent)
        }
    }

    /**
     * Divisor for bytes to megabytes, 1048576, so 268435456 bytes gives 256.0.
     */
    var bytesPerMegabyte = 1024f * 1024f
}
