/*
 * Receives a broadcast carrying a file path, uploads that file in the background, and after a
 * successful upload reports the stored key and URLs as a tracking event and deletes the file's
 * folder. onReceive only builds the request and hands it to uploadAsync, so all reporting and
 * cleanup happen later in the nested UploadCallback.
 */
package com.dalririo.android.lib.sentry

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.jalnelix.android.lib.protocol.upload.UploadException
import com.jalnelix.android.lib.protocol.upload.UploadFileType
import com.jalnelix.android.lib.protocol.upload.UploadResult
import com.jalnelix.android.lib.protocol.upload.WDUpload
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.api.UTEventInfo
import com.jalnelix.android.lib.ut.core.ReportType
import java.io.File
import java.util.HashMap

class DumpEventReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            // "path" is the same extra key HprofService puts on its dump_result broadcast; if it
            // is absent, the !! throws a NullPointerException out of onReceive.
            var path = intent?.getStringExtra("path")!!
            var file = File(path)
            var result = file.exists()
            // Without a context no request is built, so nothing is uploaded.
            if (context != null) {
                val request = WDUpload.getInstance().createRequest()
                request
                        .context(context)
                        .scope("wdbcrash")
                        .file(file)
                        .forceLogin(false)
                        .fileType(UploadFileType.DOC)
                        .callback(UploadCallback())
                WDUpload.getInstance().uploadAsync(request)
            }
        }
    }



    class UploadCallback : WDUploadCallback {
        override fun onError(originalFile: File, uploadException: UploadException) {
            Log.w("DumpEventReceiver", uploadException)
        }

        override fun onSuccess(originalFile: File, result: UploadResult) {
            try {
                // Only code 200 together with state 0 counts as a finished upload; any other
                // result sends no event and leaves the folder on disk.
                if (result.code == 200 && result.state == 0) {
                    var map: HashMap<String, Any> = hashMapOf()
                    map.put("key", result.key)
                    map.put("url", result.url)
                    map.put("tempUrl", result.innerUrl)


                    var event = UTEventInfo.newBuilder()
                            .setEventId(7)
                            .setReportType(ReportType.IMMEDIATELY)
                            .setArgs(map)
                            .build()
                    // The event is tracked before the folder is deleted; for the dump.txt written
                    // by HprofService the parent is the heap dump folder, so the .hprof file is
                    // removed with it.
                    WDUT.trackEvent(event)

                    //delete folder
                    originalFile.parentFile.deleteRecursively()
                    Log.w("DumpEventReceiver", "uploaded")
                }
            } catch (e: Exception) {
                // A failure here, such as a null parent folder or a tracking error, is only
                // logged, so the folder may remain.
                e.printStackTrace()
                Log.w("DumpEventReceiver", e)

            }
        }

        override fun onFinish(originalFile: File) {

        }
    }
}
