/*
 * Lets the user pick a picture through an external picker activity, decodes it off the main thread
 * and hands it to a TemplateApplier. pick stores the setter and launches the picker; the result
 * callback registered at construction reads the chosen path and starts decodeImage on a pool
 * thread, which downsamples, reuses a pooled bitmap when one is available and corrects EXIF
 * rotation. postResult then returns to the UI thread to call the transformer, or to clear the
 * setter when decoding yields null.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.fenvolin.util.BitmapFactoryWrapper
import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.base.flow.ActivityLauncher
import com.jalnelix.android.lib.media.base.util.BitmapUtil2
import com.jalnelix.android.lib.media.base.util.CreateThreadPoolManager
import com.jalnelix.android.lib.media.image.ui.PicSelector
import com.jalnelix.android.lib.media.image.ui.UserPicSetter
import com.jalnelix.android.lib.media.image.ui.widget.pic_template.UserPicLayer
import framework.exif.ExifUtils
import framework.pool.BitmapPool
import framework.service.WDCreativeServiceManager

class PicTemplatePicker(context: Context) : PicSelector {
    private var setter: UserPicSetter? = null
    /**
     * Stays null unless the context is a ComponentActivity; otherwise pick fails on the non-null
     * assertion in launchPicker.
     */
    private var pickerLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * If unset, a decoded bitmap is dropped and the setter is not updated.
     */
    var transformer: TemplateApplier? = null
    
    init {
        if (context is ComponentActivity) {
            // AndroidX requires registration before the activity is started, so the picker must be
            // constructed early, such as in onCreate.
            pickerLauncher = context.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result: ActivityResult? ->
                Log.i("PicTemplateActivity", " current registerForActivityResult: $result")
                if (result != null && result.data != null) {
                    val picPath = result.data!!.getStringExtra("extra_picker_path")
                    if (!picPath.isNullOrEmpty()) {
                        decodeImage(picPath, context)
                    }
                }
            }
        }
    }
    
    override fun pick(userPicLayer: UserPicLayer, userPicSetter: UserPicSetter) {
        setter = userPicSetter
        launchPicker()
    }
    
    private fun launchPicker() {
        val manager = WDCreativeServiceManager.getInstance()
        // The first ActivityLauncher component supplies the intent; with none, nothing launches
        // and the setter is never called.
        for (component in manager.components) {
            if (component is ActivityLauncher<*>) {
                pickerLauncher!!.launch((component as ActivityLauncher<*>).createIntent())
                break
            }
        }
    }
    
    private fun decodeImage(path: String, activity: Activity) {
        CreateThreadPoolManager.submitTask(Runnable {
            var bitmap: Bitmap?
            var options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), path, options)
            
            val w = options.outWidth
            val h = options.outHeight
            
            var scale = 1
            // Integer division of the larger side: 4000x3000 gives max(3, 2) = 3, which
            // BitmapFactory rounds down to a sample size of 2. A failed bounds decode reports -1
            // and keeps scale at 1.
            if (w != -1 && h != -1 && w.coerceAtLeast(h) > 1280) {
                scale = (w / 1280).coerceAtLeast(h / 1280)
            }
            
            // Second bounds pass so the options carry the sampled size when handed to BitmapPool.
            options = BitmapFactory.Options()
            options.inSampleSize = scale
            options.inJustDecodeBounds = true
            BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), path, options)
            
            options.inJustDecodeBounds = false
            
            val reusable = BitmapPool.getInstance().getReusable(options)
            if (reusable != null) {
                // Decoding into inBitmap needs a mutable target.
                options.inMutable = true
                options.inBitmap = reusable
            }
            
            bitmap = BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), path, options)
            
            val angle: Int = ExifUtils.getRotation(path)
            if (angle != 0) {
                bitmap = BitmapUtil2.rotateBitmap(angle, bitmap)
            }
            
            postResult(activity, bitmap)
        })
    }
    
    private fun postResult(activity: Activity, bitmap: Bitmap?) {
        activity.runOnUiThread(Runnable {
            if (bitmap != null) {
                transformer?.apply(activity, bitmap, setter)
            }
            if (bitmap == null) {
                setter?.setBitmap(null)
            }
        })
    }
}
