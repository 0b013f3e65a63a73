/*
 * Lets an activity pick a background image through a registered picker service. The picked file is
 * decoded, EXIF-rotated and JPEG-compressed on a worker pool, and the bitmap and cached path are
 * handed back on the UI thread. pickImage stores the listener before launching, and the launcher
 * callback later reads it.
 */
package com.jalnelix.android.lib.media.image

import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.jalnelix.android.lib.media.base.flow.ActivityLauncher
import com.jalnelix.android.lib.media.base.util.BitmapUtil2
import com.jalnelix.android.lib.media.base.util.CreateThreadPoolManager
import melrelor.image2.ImageRotationUtils
import framework.tracking.Tracker
import framework.service.ComponentRegistry

class BackgroundImagePicker(activity: ComponentActivity) {

    companion object {
        fun create(activity: ComponentActivity): BackgroundImagePicker {
            return BackgroundImagePicker(activity)
        }
    }

    private lateinit var resultListener: (Bitmap, String) -> Unit

    /**
     * Registered in the constructor because the Activity Result API rejects registration once the
     * activity is started, so instances must be created during activity setup.
     */
    private val pickImageLauncher: ActivityResultLauncher<Intent> = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        Log.i("StokeBkgFragment", " current registerForActivityResult: $result")
        // A canceled pick or a result without data ends here without calling the listener.
        if (result == null || result.data == null) return@registerForActivityResult
        val intent = result.data!!
        val path = intent.getStringExtra("extra_picker_path")
        // A null or empty path skips all decoding, so no callback fires.
        if (!TextUtils.isEmpty(path)) {
            CreateThreadPoolManager.submitTask {
                var bitmap = BitmapUtil2.decodeScaledFile(path, 1024 * 1024, 400)
                val degree = ImageRotationUtils.getExifRotation(path)
                if (degree != 0) {
                    bitmap = BitmapUtil2.rotateBitmap(degree, bitmap)
                }
                val bgPath = BitmapUtil2.compressJpegToCache(activity, bitmap, 400)

                // 结果回调
                activity.runOnUiThread {
                    // Guards against a result reaching an instance whose pickImage never set the
                    // listener, where reading the lateinit field would throw.
                    if (::resultListener.isInitialized) {
                        resultListener.invoke(bitmap, bgPath)
                    }
                }
            }
        }
    }

    fun pickImage(resultListener: (Bitmap, String) -> Unit) {
        this.resultListener = resultListener
        val componentRegistry = ComponentRegistry.getInstance()
        val autoLoader = componentRegistry.getServices()
        // Only the first ActivityLauncher found is launched; with none, nothing opens and the
        // stored listener is never called.
        for (loader in autoLoader) {
            if (loader is ActivityLauncher<*>) {
                pickImageLauncher.launch(loader.createIntent())
                Tracker.track("clickBgAlbum", "photo_crop")
                break
            }
        }
    }
}
