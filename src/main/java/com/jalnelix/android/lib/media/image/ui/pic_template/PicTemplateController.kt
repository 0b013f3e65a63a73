/*
 * Lets a picture layer ask for a user image and receive it decoded. A request stores the layer's
 * BitmapAccessor and launches a picker intent taken from the first IntentFlow service. The
 * activity result gives a file path, which is decoded through TaskRunner, downscaled, rotated per
 * EXIF and posted back on the UI thread. Delivery reads the stored accessor and the listener, so
 * both should be set before a result arrives.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.fenvolin.util.BitmapFactoryWrapper
import com.jalnelix.android.lib.media.base.MediaContext
import com.jalnelix.android.lib.media.base.flow.IntentFlow
import com.jalnelix.android.lib.media.base.util.BitmapUtils
import com.jalnelix.android.lib.media.base.util.TaskRunner
import com.jalnelix.android.lib.media.image.ui.BitmapAccessor
import com.jalnelix.android.lib.media.image.ui.PicLayerListener
import com.jalnelix.android.lib.media.image.ui.widget.pic_template.UserPicLayer
import framework.bitmap.BitmapPool
import melrelor.image2.ImageRotationUtils
import framework.service.ServiceManager

/**
 * 功能描述：选取用户图片，解码后交给图层展示
 */
internal class PicTemplateController(context: Context): PicLayerListener {

    private var userPicSetter: BitmapAccessor? = null
    var listener: LayerChanger? = null

    /**
     * Stays null unless the constructor context is a ComponentActivity; launchPicker then throws
     * on its non-null assertion.
     */
    private var pickerLauncher: ActivityResultLauncher<Intent>? = null

    init {
        // registerForActivityResult has to be called before the activity reaches STARTED, so this
        // controller must be built early, such as in onCreate.
        if (context is ComponentActivity) {
            pickerLauncher = context.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                Log.i("PicTemplateActivity", " current registerForActivityResult: $it")
                if (it != null && it.data != null) {
                    var extraImagePath = it.data!!.getStringExtra("extra_picker_path")
                    // A null or empty path leaves the result ignored, and nothing is delivered.
                    if (!TextUtils.isEmpty(extraImagePath)) {
                        decodeAndDeliver(extraImagePath!!, context)
                    }
                }
            }
        }
    }

    private fun decodeAndDeliver(imagePath: String, activity:Activity) {
        TaskRunner.execute(Runnable {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactoryWrapper.decodeFile(MediaContext.getContext(), imagePath, options)
            val width = options.outWidth
            val height = options.outHeight

            var isSampleSize = 1
            if (width != -1 && height != -1) {
                val maxSize = 1280
                // Integer division keeps the larger side near or above 1280. For example,
                // 4000x3000 gives max(3, 2) = 3, while 1500x1000 gives 1 and stays unscaled.
                if (width.coerceAtLeast(height) > maxSize) {
                    val widthRatio = width / maxSize
                    val heightRatio = height / maxSize
                    isSampleSize = widthRatio.coerceAtLeast(heightRatio)
                }
            }
            val options2 = BitmapFactory.Options()
            options2.inSampleSize = isSampleSize
            // A second bounds-only pass sets outWidth and outHeight to the sampled size, which the
            // pool lookup below uses.
            options2.inJustDecodeBounds = true
            BitmapFactoryWrapper.decodeFile(MediaContext.getContext(), imagePath, options2)
            options2.inJustDecodeBounds = false

            // 复用缓存池中的 Bitmap 以减少内存分配
            val cache = BitmapPool.getInstance().getReusableBitmap(options2)
            if (cache != null) {
                // inBitmap needs a mutable target.
                options2.inMutable = true
                options2.inBitmap = cache
            }

            var bitmap: Bitmap? = BitmapFactoryWrapper.decodeFile(MediaContext.getContext(), imagePath, options2)
            val orientationDegree = ImageRotationUtils.getExifRotation(imagePath)
            if (orientationDegree != 0) {
                bitmap = BitmapUtils.rotate(orientationDegree, bitmap)
            }
            deliverBitmap(activity, bitmap)
        })
    }

    private fun deliverBitmap(activity: Activity, bitmap: Bitmap?) {

        val deliverTask = Runnable {
            // With a bitmap but no listener, nothing happens and the accessor keeps its old
            // bitmap.
            if (bitmap != null && listener != null) {
                listener!!.onUserPicLoaded(activity, bitmap, userPicSetter)
            } else if (bitmap == null) {
                // A failed decode clears the layer's current bitmap.
                userPicSetter?.setBitmap(null)
            }
        }

        activity.runOnUiThread(deliverTask)
    }


    private fun launchPicker() {
        val services = ServiceManager.getInstance().getServices()
        // Only the first IntentFlow service is used; if there is none, no picker opens.
        for (service in services) {
            if (service is IntentFlow) {
                pickerLauncher!!.launch(service.createIntent())
                break
            }
        }
    }

    override fun onUserPicRequested(userPicLayer: UserPicLayer, userPicSetter: BitmapAccessor) {
        // Stored before launching so that the result path can reach this layer's accessor later.
        this.userPicSetter = userPicSetter
        launchPicker()
    }

}
