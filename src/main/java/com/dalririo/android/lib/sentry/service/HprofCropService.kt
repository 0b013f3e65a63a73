/*
 * Writes a cropped copy of a heap dump into the source file's folder with Tailor.cropHprofData. It
 * then broadcasts the copy's path and reports how long the crop took, the dump cost, the cropped
 * file size, and the total and used memory in megabytes. All inputs come from the intent extras
 * that launchAnalysis writes.
 */
package com.dalririo.android.lib.sentry.service

import android.content.Intent
import android.text.TextUtils
import com.bytedance.tailor.Tailor
import framework.logging.Logger
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class HprofCropService : BaseHprofService("HprofCropService") {

    @Throws(IOException::class)
    override fun analyzeDump(intent: Intent?) {
        if (intent == null) {
            return
        }
        val path = intent.getStringExtra(pathKey)
        val dumpCost = intent.getLongExtra(dumpCostKey, 0)
        // isEmpty also returns early for a null path, so the later path!! cannot see null.
        if (TextUtils.isEmpty(path)) {
            return
        }

        val source = File(path!!)
        if (!source.exists()) {
            return
        }
        val folder = source.getParentFile()
        // The output name is fixed, so each run deletes the previous dump.hprof in that folder and
        // creates a new empty file.
        val crpoedFile = File(folder, "dump.hprof")
        if (crpoedFile.exists()) {
            crpoedFile.delete()
        }
        crpoedFile.createNewFile()

        // Only the crop call is timed; file setup and reporting fall outside the measured span.
        val start = System.nanoTime()

        Tailor.cropHprofData(source.absolutePath,crpoedFile.absolutePath,true)

        val end = System.nanoTime()
        val totalMemory = intent.getLongExtra(totalMemoryKey, 0)
        val usedMemory = intent.getLongExtra(usedMemoryKey, 0)
        val fileLength = crpoedFile.length()
        Logger.log("HprofService analy success:" + crpoedFile.absoluteFile)
        broadcastResultPath(crpoedFile.absolutePath)

        val args = HashMap<String, Any>()
        // For example, 536870912 bytes of total memory is recorded as "512.0M".
        args["total_memory"] = (totalMemory / bytesPerMegabyte).toString() + "M"
        args["used_memory"] = (usedMemory / bytesPerMegabyte).toString() + "M"
        trackDumpStats(TimeUnit.NANOSECONDS.toMillis(end - start), dumpCost, fileLength, args)

    }
}
