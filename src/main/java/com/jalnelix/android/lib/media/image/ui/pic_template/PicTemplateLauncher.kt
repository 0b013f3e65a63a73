/*
 * Lets the user pick a photo for a template layer and hands the decoded bitmap to a PicChanger.
 * bind stores the layer's setter and starts the picker. The result returns through an
 * activity-result launcher as a file path. That file is then decoded off the main thread,
 * downsampled and rotated, and delivered on the UI thread to the listener, or as null to the
 * setter.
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
import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.base.flow.ActivityLauncher
import com.jalnelix.android.lib.media.base.util.AsyncRunner
import com.jalnelix.android.lib.media.base.util.BitmapUtil2
import com.jalnelix.android.lib.media.image.ImageEditConfig
import com.jalnelix.android.lib.media.image.ui.PicLayerFactory
import com.jalnelix.android.lib.media.image.ui.PicSetter
import com.jalnelix.android.lib.media.image.ui.widget.pic_template.UserPicLayer
import melrelor.bitmap.BitmapCachePool
import melrelor.image2.ImageRotationUtils
import melrelor.service.WDCreativeServiceManager

internal class PicTemplateLauncher(
    context: Context
) : PicLayerFactory {

    /**
     * Set by callers; when it is null, a decoded bitmap is dropped and the setter is left
     * unchanged.
     */
    private var listener: PicChanger? = null
    /**
     * Holds only the most recent bind, so a result always goes to the layer bound last.
     */
    private var setter: PicSetter? = null
    private var launcher: ActivityResultLauncher<Intent>? = null

    init {
        // Only a ComponentActivity can register a result launcher; for any other context, launcher
        // stays null.
        if (context is ComponentActivity) {
            launcher = context.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                Log.i("PicTemplateActivity", " current registerForActivityResult: $it")
                if (it != null && it.data != null) {
                    val data = it.data!!
                    // An empty or missing path ends the flow with no callback to listener or
                    // setter.
                    val path: String? = data.getStringExtra("extra_picker_path")
                    if (!TextUtils.isEmpty(path)) {
                        loadPicked(path!!, context)
                    }
                }
            }
        }
    }

    fun getListener(): PicChanger? = listener

    fun setListener(l: PicChanger?) {
        listener = l
    }

    /**
     * Decodes in three passes: a bounds-only pass to choose the sample size, a bounds pass with
     * that size to size a pooled bitmap, and the real decode.
     */
    private fun loadPicked(path: String, activity: Activity) {
        AsyncRunner.execute {
            val boundOption = BitmapFactory.Options()
            val picAllowedPixel = ImageEditConfig.loadMaxPhotoPixel()
            // 计算采样率
            var inSampleSize = 1
            boundOption.inJustDecodeBounds = true
            BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), path, boundOption)
            val logicW = boundOption.outWidth
            val logicH = boundOption.outHeight
            // Example: with a limit of 2000, a 5000x3000 image gives max(5000/2000, 3000/2000) =
            // max(2, 1) = 2. The -1 checks skip sampling when the bounds could not be read.
            if (logicW != -1 && logicH != -1 && logicW.coerceAtLeast(logicH) > picAllowedPixel) {
                inSampleSize = (logicW / picAllowedPixel).coerceAtLeast(logicH / picAllowedPixel)
            }
            // Re-measuring with the chosen sample size fills outWidth and outHeight with the
            // scaled size, which the pool uses to find a matching bitmap.
            val inOp = BitmapFactory.Options().apply {
                this.inSampleSize = inSampleSize
                this.inJustDecodeBounds = true
            }
            BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), path, inOp)
            inOp.inJustDecodeBounds = false
            // When the pool returns a bitmap, the decode writes into it; inMutable is required for
            // that reuse.
            val pictureBm = BitmapCachePool.getInstance().obtain(inOp)
            if (pictureBm != null) {
                inOp.inMutable = true
                inOp.inBitmap = pictureBm
            }
            val userBitmap = BitmapFactoryWrapper.decodeFile(
                SdkContext.getContext(),
                path,
                inOp
            )
            // EXIF rotation is applied only when it is nonzero, so upright photos keep the decoded
            // bitmap.
            val rotation = ImageRotationUtils.getExifRotation(path)
            val bitmap: Bitmap? = if (rotation != 0) {
                BitmapUtil2.rotateBitmap(rotation, userBitmap)
            } else {
                userBitmap
            }
            notifyResult(activity, bitmap)
        }
    }

    /**
     * Hops to the UI thread because the listener and the setter change views.
     */
    private fun notifyResult(activity: Activity, bitmap: Bitmap?) {
        activity.runOnUiThread {
            if (bitmap != null) {
                getListener()?.apply(activity, bitmap, setter)
            }
            if (bitmap == null) {
                setter?.setBitmap(null)
            }
        }
    }

    /**
     * The intent comes from the first registered service that is an ActivityLauncher; if none
     * exists, no picker opens.
     */
    private fun launchPicker() {
        val registry = WDCreativeServiceManager.getInstance()
        val services = registry.getServices()
        for (any in services) {
            if (any is ActivityLauncher<*>) {
                launcher!!.launch(any.createIntent())
                break
            }
        }
    }

    /**
     * The setter must be stored before the picker launches, because the result callback reads it.
     */
    override fun bind(userPicLayer: UserPicLayer, userPicSetter: PicSetter) {
        setter = userPicSetter
        // 跳转系统采用选择一张照片
        launchPicker()
    }
}
