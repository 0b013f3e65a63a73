/*
 * Handles the result of a file upload: an accepted response is reported as a tracking event
 * carrying the returned key and URLs, and then the folder holding the uploaded file is removed.
 */
package com.fenvolin.qualator.buyer.receiver

import com.jalnelix.android.lib.protocol.upload.UploadException
import com.jalnelix.android.lib.protocol.upload.UploadResult
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.api.UTEventInfo
import com.jalnelix.android.lib.ut.core.ReportType
import java.io.File
import java.util.HashMap

class UploadCallback2 : WDUploadCallback {
    override fun onSuccess(originalFile: File, result: UploadResult) {
       try {
           // Only a response with code 200 and state 0 counts as success; anything else leaves the
           // file and its folder on disk.
           if (result.code == 200 && result.state == 0) {
               val map = HashMap<String, Any?>()
               map["key"] = result.key
               map["url"] = result.url
               map["tempUrl"] = result.innerUrl
               WDUT.trackEvent(
                   UTEventInfo.newBuilder()
                       .setEventId(7)
                       .setReportType(ReportType.IMMEDIATELY)
                       .setArgs(map)
                       .build()
               )
               // Deleting the whole parent folder removes the uploaded file and everything beside
               // it, and this only happens after the tracking call has returned.
               val folder = originalFile.parentFile
               folder.deleteRecursively()
           }
       }catch (e:Exception){
           e.printStackTrace()
       }
    }

    override fun onError(originalFile: File, uploadException: UploadException) {

    }

    override fun onFinish(originalFile: File) {

    }
}
