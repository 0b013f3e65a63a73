/*
 * Lets a ComponentActivity pick a photo through the first registered service that is an
 * ActivityLauncher, then returns a downscaled, EXIF-corrected bitmap plus the path of a cached
 * JPEG of it. The result launcher is registered in the constructor, and AndroidX accepts that only
 * before the activity is started, so instances must be created early. pickPhoto stores the
 * listener and launches the picker. The result handler decodes on a background thread and calls
 * the listener back on the UI thread.
 */
package com.jalnelix.android.lib.media.image

import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.jalnelix.android.lib.media.base.flow.ActivityLauncher
import com.jalnelix.android.lib.media.base.util.AsyncRunner
import com.jalnelix.android.lib.media.base.util.BitmapUtil2
import melrelor.bitmap2.EditTracker
import melrelor.exif.ExifRotationReader
import melrelor.service.WDCreativeServiceManager

class PhotoPickerLauncher constructor(activity: ComponentActivity) {
    /**
     * lateinit, so pickPhoto must run before any result is delivered.
     */
    private lateinit var resultListener: (bitmap: Bitmap, path: String) -> Unit
    private val launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        run {
            Log.i("StokeBkgFragment", " current registerForActivityResult: $result");
            if (result != null && result.data != null) {
                val data = result.data
                val photoPath = data!!.getStringExtra("extra_picker_path")
                // A missing or empty path ends handling here; the listener is never called.
                if (!TextUtils.isEmpty(photoPath)) {
                    AsyncRunner.runAsync {
                        var bitmap = BitmapUtil2.decodeScaledFile(photoPath, 1048576, 400)
                        val rotateDegree = ExifRotationReader.read(photoPath)
                        // Rotation is applied only for a nonzero EXIF angle; a value of 0 keeps
                        // the decoded bitmap as is.
                        if (rotateDegree != 0) {
                            bitmap = BitmapUtil2.rotateBitmap(rotateDegree, bitmap)
                        }
                        val newPath = BitmapUtil2.compressJpegToCache(activity, bitmap, 400)
                        // Both the bitmap and the new path are handed over on the main thread.
                        activity.runOnUiThread { resultListener(bitmap!!, newPath) }
                    }
                }
            }
        }
    }

    fun pickPhoto(resultListener: (bitmap: Bitmap, path:String) -> Unit) {
        this.resultListener = resultListener
        val services = WDCreativeServiceManager.getInstance().services
        // Only the first ActivityLauncher found is launched; if there is none, no picker opens and
        // no tracking event is sent.
        for (service in services) {
            if (service is ActivityLauncher<*>) {
                launcher.launch(service.createIntent())
                EditTracker.trackWithPage("clickBgAlbum", "photo_crop")
                break
            }
        }
    }

    companion object {
        fun create(activity: ComponentActivity): PhotoPickerLauncher {
            return PhotoPickerLauncher(activity)
        }
    }
}
