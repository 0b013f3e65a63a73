/*
 * Each run compares the heap in use with the runtime's maximum heap. At 80% or more it marks the
 * task cancelled, writes an hprof dump to the app's external cache, and starts analysis through
 * BaseHprofService with either the Shark or the crop service. Below the threshold the run calls
 * restart(). The first check comes one second after start.
 */
package com.dalririo.android.lib.sentry.memory

import android.app.Application
import android.os.Debug
import android.os.Handler
import android.os.SystemClock
import com.dalririo.android.lib.sentry.service.BaseHprofService
import com.dalririo.android.lib.sentry.service.HprofCropService
import com.dalririo.android.lib.sentry.service.HprofSharkService
import melrelor.periodic.PeriodicTask
import java.io.File
import java.io.IOException

class MemoryWatcher(sContext: Application, sHandler: Handler) :
    PeriodicTask(sContext, sHandler, "MemoryWatcher") {

    /**
     * Chooses the service class passed to launchAnalysis; false selects HprofCropService.
     */
    private var sharkDumpEnabled: Boolean = false
    private val heapUsageThreshold: Float = 0.8f // 80% of max heap usage will trigger dump

    fun setSharkDumpEnabled(enabled: Boolean) {
        sharkDumpEnabled = enabled
    }

    fun isSharkDumpEnabled(): Boolean {
        return sharkDumpEnabled
    }

    override fun createTask(): Runnable {
        return object : Runnable {
            override fun run() {
                if (getIsCancelled().get()) return

                val maxMemory = Runtime.getRuntime().maxMemory()
                // Guards the division below. An unknown limit ends this run without calling
                // restart().
                if (maxMemory <= 0) return

                // Example: maxMemory 512 MB with 420 MB in use gives 0.82, so a dump happens; 400
                // MB gives 0.78 and the run restarts.
                val used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
                // check heap usage
                if (used.toFloat() / maxMemory >= heapUsageThreshold) {
                    // Set before dumping so that runs queued in the meantime return at the top
                    // instead of dumping again.
                    getIsCancelled().set(true)
                    dumpHeap(maxMemory, used)
                } else {
                    restart()
                }
            }
        }
    }

    override fun getInitialDelay(): Long {
        return 1000L
    }

    fun dumpHeap(max: Long, used: Long) {
        val outputDir = File(application.externalCacheDir, "dump")
        // Only the newest dump is kept, because the whole dump directory is cleared first.
        deleteRecursively(outputDir)
        outputDir.mkdirs()
        try {
            HeapDumpHelper.prepareDump()
            val fileName = "dump_" + System.currentTimeMillis() + ".hprof"
            val f = File(outputDir, fileName)
            val cost = SystemClock.elapsedRealtime()
            Debug.dumpHprofData(f.absolutePath)

            try {
                val waitForIdle = if (sharkDumpEnabled) HprofSharkService::class.java else HprofCropService::class.java
                // Measures only Debug.dumpHprofData, since cost was read just before that call.
                val dumpCost = SystemClock.elapsedRealtime() - cost
                BaseHprofService.launchAnalysis(
                    application,
                    f.absolutePath,
                    max, used, dumpCost, waitForIdle
                )
            } catch (silent: Exception) {
                silent.printStackTrace()
                // Re-armed without an immediate restart: the next foreground start() checks
                // again, instead of dumping a new hprof every second while the start is refused.
                getIsCancelled().set(false)
            }

        } catch (ignored: IOException) {
            // If writing the hprof fails, the cancelled flag set by run stays set.
            ignored.printStackTrace()
        }

    }

    private fun deleteRecursively(file: File) {
        if (file.isDirectory) {
            val files = file.listFiles()
            // Children are deleted first because File.delete removes a directory only when it is
            // empty.
            for (f in files) {
                deleteRecursively(f)
            }
        }
        file.delete()
    }
}
