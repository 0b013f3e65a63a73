/*
 * Shows a template background as a centre-cropped image view and can export it as a bitmap of the
 * view's size. setBackgroundInfo stores the info and, from it, sets a background colour, an image
 * file or a drawable resource. getLoadedBitmap later reads that stored info and the current
 * drawable or background to choose how the bitmap is rendered. The colour string goes through
 * TemplateUtils.normalizeColor before Color.parseColor.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.jalnelix.android.lib.media.materialbox.model.PicTemplateBackgroundInfo
import java.io.File
import melrelor.util4.TemplateUtils

class BackgroundLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : androidx.appcompat.widget.AppCompatImageView(context, attrs, defStyleAttr) {
    private var backgroundInfo: PicTemplateBackgroundInfo? = null

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    fun setBackgroundInfo(backgroundInfo: PicTemplateBackgroundInfo) {
        // Clearing the previous image first means an info with no usable file or resource leaves
        // only the colour visible.
        setImageDrawable(null)
        this.backgroundInfo = backgroundInfo
        if (backgroundInfo.color?.isNotEmpty() == true) {
            val color = backgroundInfo.color
            setBackgroundColor(Color.parseColor(TemplateUtils.normalizeColor(color)))
        } else {
            setBackgroundColor(Color.TRANSPARENT)
        }
        val filePath = backgroundInfo.path
        if (filePath?.isNotEmpty() == true) {
            val file = File(filePath)
            // A path to a missing file is ignored, so no image is drawn.
            if (file.exists()) {
                val uri: Uri = Uri.fromFile(file)
                setImageURI(uri)
            }
        }
        if (filePath.isNullOrEmpty()) {
            // The resource is used only when both path and colour are empty and resId is positive,
            // so a colour takes precedence over a resource.
            if (backgroundInfo.color.isNullOrEmpty() && backgroundInfo.resId > 0) {
                setImageResource(backgroundInfo.resId)
            }
        }
    }

    fun getLoadedBitmap(): Bitmap  {
      val bg = backgroundInfo
      // A background shown from resId alone returns a transparent bitmap of the view's size, not
      // the resource's pixels.
      if (bg != null && bg.path.isNullOrEmpty() && bg.color.isNullOrEmpty() && bg.resId > 0) {
        val bitmap =
          Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.TRANSPARENT)
        return bitmap
      }
        // 获取当前显示的Drawable
        val drawable = drawable

        if (drawable is BitmapDrawable) {
            // 从BitmapDrawable中获取Bitmap
            val sourceBitmap = drawable.bitmap

            // 创建一个新的Bitmap，大小和ImageView相同
            val imageWidth = if (width > 0) width else (parent as View).layoutParams.width
            val imageHeight = if (height > 0) height else (parent as View).layoutParams.height
            val scaledBitmap: Bitmap =
              Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(scaledBitmap)

            val paint = Paint()
            paint.isAntiAlias = true
            val src: Rect = Rect(0, 0, sourceBitmap.width, sourceBitmap.height)
            val dst: Rect = Rect(0, 0, imageWidth, imageHeight)
            // The whole source is stretched into the destination, ignoring CENTER_CROP and aspect
            // ratio; e.g. a 1000x500 bitmap drawn into 300x300 is scaled 0.3x horizontally and
            // 0.6x vertically.
            canvas.drawBitmap(sourceBitmap, src, dst, paint)
            return scaledBitmap
        } else if (drawable is ColorDrawable || background is ColorDrawable) {
            val imageWidth = if (width > 0) width else (parent as View).layoutParams.width
            val imageHeight = if (height > 0) height else (parent as View).layoutParams.height
            val scaledBitmap: Bitmap =
                Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(scaledBitmap)
            // A non-null drawable is drawn in preference to the background; with no drawable, the
            // colour set by setBackgroundInfo fills the bitmap.
            if (drawable != null) {
                drawable.draw(canvas)
            } else {
                background.draw(canvas)
            }
            return scaledBitmap
        } else {
            // Any other case, such as no drawable and a non-colour background, yields an opaque
            // white bitmap at the view's current size.
            val bitmap =
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            return bitmap
        }
    }
}
