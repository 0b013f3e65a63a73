/*
 * Runs a leak analysis on a heap dump and writes a text report named dump.txt beside it. The
 * report starts with thread names, gathered by a progress listener when analysis reaches the
 * metadata step, followed by the analysis result's text. The heapAnalyzer field links the two: it
 * is assigned before analyze runs so the listener can read its heap graph. The service then
 * broadcasts the report path and reports time, dump cost, report size and memory figures.
 */
package com.dalririo.android.lib.sentry.service

import android.content.Intent
import android.text.TextUtils
import com.dalririo.android.lib.shark.HeapAnalyzer
import framework.logging.Logger
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import shark.AndroidObjectInspectors
import shark.AndroidReferenceMatchers
import shark.FilteringLeakingObjectFinder
import shark.OnAnalysisProgressListener

class HprofSharkService : BaseHprofService("HprofSharkService") {

    /**
     * Read inside the listener, so it must be assigned before analyze triggers any step, or access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var heapAnalyzer: HeapAnalyzer

    @Throws(IOException::class)
    override fun analyzeDump(intent: Intent?) {
        if (intent == null) {
            return
        }
        val path = intent.getStringExtra(pathKey)
        val dumpCost = intent.getLongExtra(dumpCostKey, 0)
        if (TextUtils.isEmpty(path)) {
            return
        }

        val source = File(path!!)
        if (!source.exists()) {
            return
        }
        val folder = source.getParentFile()
        // The report name is fixed, so an earlier report in the same folder is deleted and
        // replaced with an empty file.
        val dumpFile = File(folder, "dump.txt")
        if (dumpFile.exists()) {
            dumpFile.delete()
        }
        dumpFile.createNewFile()

        val start = System.nanoTime()

        // Writes the names of all threads to the report before the leak details
        val listener = OnAnalysisProgressListener { step ->
            if (step == OnAnalysisProgressListener.Step.EXTRACTING_METADATA) {
                dumpFile.appendText("THREADS INFO:\n")

                // When no graph is available yet, only the two section headers are written.
                val heapGraph = heapAnalyzer.heapGraph()
                if (heapGraph != null) {
                    try {
                        // A missing Thread class, a missing name field or an unreadable value
                        // throws, and the catch writes one error line in place of the thread list.
                        val list = heapGraph.findClassByName("java.lang.Thread")!!.instances.map {
                            val result = it["java.lang.Thread", "name"]!!.value.readAsJavaString()
                            result!!
                        }.toList()
                        dumpFile.appendText("threads count:${list.size}\n")
                        list.forEach { thread ->
                            dumpFile.appendText("$thread\n")
                        }
                    } catch (e: Exception) {
                        dumpFile.appendText("threads analysis error:${e.message}\n")
                    }
                }

                dumpFile.appendText("LEAKS INFO:\n")
            }
        }
        // The field must be set here, before analyze, because the listener defined above calls
        // heapAnalyzer.heapGraph() during analysis.
        heapAnalyzer = HeapAnalyzer(listener)
        val result = heapAnalyzer.analyze(
                source, FilteringLeakingObjectFinder(AndroidObjectInspectors.appLeakingObjectFilters),
                AndroidReferenceMatchers.appDefaults, true, AndroidObjectInspectors.appDefaults
        )

        // Appended after the "LEAKS INFO:" header that the listener wrote.
        dumpFile.appendText(result.toString())

        // The measured time includes the listener's file writes as well as the analysis.
        val end = System.nanoTime()
        val totalMemory = intent.getLongExtra(totalMemoryKey, 0)
        val usedMemory = intent.getLongExtra(usedMemoryKey, 0)
        val fileLength = dumpFile.length()
        Logger.log("HprofService analy success:" + dumpFile.absoluteFile)
        broadcastResultPath(dumpFile.absolutePath)

        val args = HashMap<String, Any>()
        // Same divisor as bytesPerMegabyte, so 1073741824 bytes becomes "1024.0M".
        args["total_memory"] = (totalMemory / (1024f * 1024f)).toString() + "M"
        args["used_memory"] = (usedMemory / (1024f * 1024f)).toString() + "M"
        trackDumpStats(TimeUnit.NANOSECONDS.toMillis(end - start), dumpCost, fileLength, args)

    }
}
