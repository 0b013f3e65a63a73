/*
 * Receives a broadcast that names a file path and, when a user is logged in, starts an
 * asynchronous WDUpload of that file under the "wdbcrash" scope, with UploadCallback2 handling the
 * reply.
 */
package com.fenvolin.qualator.buyer.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jalnelix.android.lib.protocol.upload.UploadFileType
import com.jalnelix.android.lib.protocol.upload.WDUpload
import com.jalnelix.login.WdLogin
import java.io.File

class SentryResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

        // Broadcasts that arrive while no user is logged in are ignored entirely.
        if (!WdLogin.getInstance().isLogin){
            return
        }

        intent?.let {
            // The sender must put the file location in the "path" extra, because the !! throws if
            // it is missing.
            val path = it.getStringExtra("path")!!

            val crashFile = File(path)
            crashFile.exists()

            context?.let {
                val request = WDUpload.getInstance().createRequest()
                request.context(context)
                    .scope("wdbcrash")
                    .file(crashFile)
                    .forceLogin(false)
                    .fileType(UploadFileType.DOC)
                    .callback(UploadCallback2())
                WDUpload.getInstance().uploadAsync(request)
            }
        }
    }
}
