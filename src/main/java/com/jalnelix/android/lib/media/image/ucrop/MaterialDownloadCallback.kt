/*
 * Records where a downloaded background material was saved by setting its localPath on success,
 * which lets BkgCanvasAdapter pass that material to its click listener; start and failure leave
 * the material unchanged.
 */
package com.jalnelix.android.lib.media.image.ucrop

import com.jalnelix.android.lib.media.materialbox.model.PicBkgMaterial
import com.jalnelix.android.lib.media.ugckit.utils.PasterDownloadManager
import java.io.File

class MaterialDownloadCallback(private val material: PicBkgMaterial) : PasterDownloadManager.DownloadCallback {
    override fun onSuccess(destFile: File) {
        material.localPath = destFile.absolutePath
    }

    override fun onStart() {
        //Nothing to do
    }

    override fun onFailure(throwable: PasterDownloadManager.DownloadException) {
        //Nothing to do
    }
}
