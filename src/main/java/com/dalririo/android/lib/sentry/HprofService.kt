/*
 * Runs a leak analysis on a heap dump file in a background IntentService and writes a text report
 * named dump.txt beside it. Callers go through Launcher.start, which passes the file path and two
 * memory figures as intent extras. A progress listener writes the thread names into the report
 * when metadata extraction begins, then the analysis result and memory figures are appended. The
 * service finally broadcasts the report path within the app's own package and tracks a timing
 * event.
 */
package com.dalririo.android.lib.sentry

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.api.UTEventInfo
import com.dalririo.android.lib.shark.HeapAnalyzer
import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit
import shark.AndroidObjectInspectors
import shark.AndroidReferenceMatchers
import shark.OnAnalysisProgressListener
import shark.e

class HprofService:IntentService("HprofService") {

    companion object Launcher{
        private var analysisKey = "com.dalririo.android.lib.sentry.ANALYSIS"
        private var totalMemoryKey = "com.dalririo.android.lib.sentry.MEMORY_TOTAL"
        private var usedMemoryKey = "com.dalririo.android.lib.sentry.MEMORY_USED"

        // Starts the analysis of the given heap dump file
        fun start(context: Context, heapDumpFilePath: String, totalMemory: Long, usedMemory: Long) {
            val intent = Intent(context, HprofService::class.java)
            intent.putExtra(analysisKey, heapDumpFilePath)
            intent.putExtra(totalMemoryKey, totalMemory)
            intent.putExtra(usedMemoryKey, usedMemory)
            context.startService(intent)
        }
    }

    /**
     * Assigned just before analyze runs; the listener reads it only inside its callback, which
     * fires during analyze, so it is initialized by then.
     */
    lateinit var heapAnalyzer: HeapAnalyzer

    /**
     * Any Exception from the analysis is logged and the intent is dropped; Errors such as
     * OutOfMemoryError are not caught here.
     */
    override fun onHandleIntent(intent: Intent?) {
        try {
            analyzeHeapDump(intent)
        }catch (e:Exception){
            Log.w("HprofService","analysis failed", e)
        }
    }

    private fun analyzeHeapDump(intent: Intent?) {
        if(intent!= null){
            var heapDumpFile = intent.getStringExtra(analysisKey)
            // A null or empty path ends the work without writing a report.
            if(TextUtils.isEmpty(heapDumpFile))
                return
            var hprofFile = File(heapDumpFile!!)
            if(hprofFile.exists()){
                val heapDumpFolder = hprofFile.parentFile
                // dump.txt is recreated empty so the appendText calls below start a fresh report
                // instead of adding to an old one.
                var dumpFile = File(heapDumpFolder,"dump.txt")
                if (dumpFile.exists()) {
                    dumpFile.delete()
                }
                dumpFile.createNewFile()
                val start = System.nanoTime()
                // Writes the thread names before the leak analysis results
                var listener = object : OnAnalysisProgressListener {
                    override fun a(step: OnAnalysisProgressListener.Step) {
                        // Headers are written only when this step is reported, so THREADS INFO
                        // comes before LEAKS INFO and the result text appended after analyze lands
                        // under the second header.
                        if (step == OnAnalysisProgressListener.Step.EXTRACTING_METADATA) {
                            dumpFile.appendText("THREADS INFO:\n");
                            var graph = heapAnalyzer.graph()
                            if(graph!=null){
                                // Any failure while collecting names, including a null hit by a !!
                                // call, becomes one error line in the report and the analysis
                                // continues.
                                try {
                                    var threadClass = graph.a(Thread::class.java.name)!!
                                    var threads = threadClass.s().map {
                                        instance ->
                                        instance.b(Thread::class.java.name,"name")!!.g().n()!!
                                    }.toList()
                                    dumpFile.appendText("threads count:${threads.size}\n");
                                    threads.forEach {
                                        dumpFile.appendText("$it\n");
                                    }
                                }catch (e:Exception){
                                    dumpFile.appendText("threads analysis error:${e.message}\n");
                                }
                            }

                            dumpFile.appendText("LEAKS INFO:\n");
                        }
                    }
                }
                heapAnalyzer = HeapAnalyzer(listener)
                val objectFilters = AndroidObjectInspectors.b()
                var result = heapAnalyzer.analyze(
                        hprofFile,
                        e(objectFilters),
                        AndroidReferenceMatchers.b(),
                        true,
                        AndroidObjectInspectors.a()
                )
                dumpFile.appendText(result.toString())
                val end = System.nanoTime()
                val analysisDuration = end - start
                dumpFile.appendText("\nMEMORY INFO:\n");
                // Missing extras read as 0 and are left out; bytes become megabytes, so 268435456
                // is written as total:256.0M.
                val total = intent.getLongExtra(HprofService.totalMemoryKey,0)
                if(total>0)
                    dumpFile.appendText("total:${total/1024f/1024f}M\n");
                val used = intent.getLongExtra(Launcher.usedMemoryKey,0)
                if(used>0)
                    dumpFile.appendText("used:${used/1024f/1024f}M\n");
                // Measured after every report write; this byte count becomes arg3 of the event.
                var size= dumpFile.length()
                Log.w("HprofService","analy success:${dumpFile.absoluteFile}")
                try {
                    var intent = Intent()
                    intent.action = "com.dalririo.android.lib.sentry.dump_result"
                    intent.putExtra("path", dumpFile.absolutePath)
                    // setPackage limits delivery to receivers in this app; a failure to send is
                    // swallowed so the event is still tracked.
                    intent.setPackage(packageName)
                    sendBroadcast(intent)
                }catch (e:Exception){

                }
                // These figures describe this process's own runtime when analysis ends, not the
                // values passed in; total_memory uses maxMemory, the heap limit.
                var maxMemory =  Runtime.getRuntime().maxMemory()
                var totalMemory = Runtime.getRuntime().totalMemory()
                var freeMemory = Runtime.getRuntime().freeMemory()
                var usedMemory = totalMemory - freeMemory
                var map: HashMap<String, Any> = hashMapOf()
                map.put("total_memory","${maxMemory/1024f/1024f}M")
                map.put("used_memory","${usedMemory/1024f/1024f}M")


                // arg1 is the wall-clock time since start, covering the thread listing and report
                // writes, while arg2 is the analyzer's own duration in milliseconds.
                var event = UTEventInfo.newBuilder()
                        .setEventId(3017)
                        .setArg1(TimeUnit.NANOSECONDS.toMillis(analysisDuration).toString())
                        .setArg2(result.analysisDurationMillis.toString())
                        .setArg3(size.toString())
                        .setArgs(map)
                        .build()
                WDUT.trackEvent(event)
            }
        }
    }
}
