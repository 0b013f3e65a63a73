/*
 * Opens an image picker and returns a decoded copy of the picked image. The picker's intent comes
 * from the first IntentFlow service. The picker returns a file path, and the image at that path is
 * decoded, rotated by its stored degree and saved again off the main thread. The bitmap and the
 * saved path then reach the listener on the UI thread. The launcher is registered at construction,
 * so instances must be created before the activity is started.
 */
package com.jalnelix.android.lib.media.image

import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.jalnelix.android.lib.media.base.flow.IntentFlow
import com.jalnelix.android.lib.media.base.util.BitmapUtils
import com.jalnelix.android.lib.media.base.util.TaskRunner
import framework.exif.ImageUtils
import framework.image.UtReporter
import framework.service.ServiceManager

class PhotoCropLauncher(
    activity: ComponentActivity,
) {
    companion object {
        fun create(activity: ComponentActivity): PhotoCropLauncher {
            return PhotoCropLauncher(activity)
        }
    }

    private var launcher: ActivityResultLauncher<Intent>? = null

    /**
     * Set only by pickImage, so a result arriving before any pickImage call would read an
     * uninitialized property.
     */
    private lateinit var resultListener: (Bitmap, String) -> Unit

    init {
        launcher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            object : ActivityResultCallback<ActivityResult> {
                override fun onActivityResult(result: ActivityResult?) {
                    Log.i("StokeBkgFragment", " current registerForActivityResult: $result")
                    result?.data?.let {
                        // With no result data or an empty path, nothing runs and the listener is
                        // never called.
                        val pickerPath = it.getStringExtra("extra_picker_path")
                        if (!TextUtils.isEmpty(pickerPath)) {
                            // Decoding, rotation and saving run through TaskRunner rather than on
                            // the UI thread.
                            TaskRunner.execute(Runnable {
                                val resizedBitmap =
                                    BitmapUtils.decodeFile(pickerPath, 1024 * 1024, 400)
                                val degree = ImageUtils.readDegree(pickerPath)
                                var reShapeBitmap = resizedBitmap
                                // A zero degree keeps the decoded bitmap as is.
                                if (degree != 0) reShapeBitmap =
                                    BitmapUtils.rotate(degree, resizedBitmap)
                                val p =
                                    BitmapUtils.saveBitmap(activity, reShapeBitmap, 400)
                                activity.runOnUiThread(Runnable {
                                    resultListener?.invoke(reShapeBitmap, p)
                                })
                            })
                        }
                    }
                }
            }
        )
    }

    fun pickImage(listener: (Bitmap, String) -> Unit) {
        // Each call replaces the previous listener, so only the latest one receives the result.
        resultListener = listener

        val pluginManager = ServiceManager.getInstance()
        val intentFlows = pluginManager.getServices()
        // Only the first IntentFlow is launched; with none, nothing opens and no event is tracked.
        for (flow in intentFlows) {
            if (flow is IntentFlow) {
                launcher!!.launch(flow.createIntent())

                UtReporter.trackEventOnPage("clickBgAlbum", "photo_crop")
                break
            }
        }
    }
}
