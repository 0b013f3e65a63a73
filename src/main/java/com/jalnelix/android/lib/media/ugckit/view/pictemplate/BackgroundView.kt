/*
 * Shows an image aligned to the start and, once a static bitmap arrives from the image pipeline or
 * through setImageBitmap, sets left and top padding so that the aligned image sits where a centred
 * fit would put it. It then stores the bitmap and notifies the registered listeners. The padding
 * is computed from the measured size, so it only moves the image after the view has been measured.
 * getBitmapRectF recomputes the same rectangle on demand for the last stored bitmap.
 */
package com.jalnelix.android.lib.media.ugckit.view.pictemplate

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.widget.ImageView
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.imagepipeline.image.CloseableStaticBitmap
import com.facebook.imagepipeline.image.ImageInfo
import com.jalnelix.android.lib.media.base.util.DebugLogger
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder
import com.qualator.wdimage.imagelib.view.WdImageView

class BackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WdImageView(context, attrs, defStyleAttr) {

    /**
     * Listeners are notified for each loaded bitmap; the list is emptied on detach, so listeners
     * must be added again after the view is reattached.
     */
    private val callbacks = mutableListOf<BitmapLoadListener>()

    private val logTag = "BackgroundView"

    var loadedBitmap: Bitmap? = null
        private set

    init {
        setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
        scaleType = ImageView.ScaleType.FIT_START
    }

    interface BitmapLoadListener {
        fun onBitmapLoaded(bitmap: Bitmap)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        callbacks.clear()
    }

    fun addCallback(callback: BitmapLoadListener) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: BitmapLoadListener) {
        callbacks.remove(callback)
    }

    override fun load(builder: WdFetcherBuilder?): WdImageView {
        // The listener is attached before super.load so it is in place for the request; a null
        // builder attaches nothing, so no padding or notification follows.
        builder?.setControllerListener(object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                super.onFinalImageSet(id, imageInfo, animatable)
                // Only static bitmaps are handled; animated or other image types leave the padding
                // and loadedBitmap unchanged.
                if (imageInfo is CloseableStaticBitmap && imageInfo.underlyingBitmap != null) {
                    val bigSrc = imageInfo.underlyingBitmap
                    setPadding(bigSrc)
                    notifyCallbacks(bigSrc)
                }
            }
        })
        return super.load(builder)
    }

    private fun setPadding(bmp: Bitmap) {
        // An unmeasured view makes computeFitRect return an empty rectangle, so the padding
        // becomes zero; right and bottom padding are always reset to zero.
        val fitRect = computeFitRect(bmp, measuredWidth, measuredHeight)
        val leftPadding = fitRect.left.toInt()
        val topPadding = fitRect.top.toInt()
        DebugLogger.logWithTag(logTag, "leftPadding: $leftPadding; and topPadding: $topPadding;")
        setPadding(leftPadding, topPadding, 0, 0)
    }

    private fun notifyCallbacks(bitmap: Bitmap) {
        loadedBitmap = bitmap
        // Looping over a copy lets a listener add or remove callbacks from inside onBitmapLoaded
        // without disturbing the loop.
        val list = mutableListOf<BitmapLoadListener>()
        list.addAll(callbacks)
        list.forEach {
            it?.onBitmapLoaded(bitmap)
        }
        list.clear()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        bm?.let {
            setPadding(it)
            notifyCallbacks(it)
        }
    }

    override fun clear(): WdImageView {
        loadedBitmap = null
        return super.clear()
    }

    /**
     * Returns where the bitmap would sit if it were scaled uniformly to fit and centred in the
     * view. For example, a 200x100 bitmap in a 400x400 view scales by 2 to 400x200 and gives
     * (0,100,400,300), so the top padding is 100.
     */
    private fun computeFitRect(bitmap: Bitmap?, viewWidth: Int, viewHeight: Int): RectF {
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) return RectF()

        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height

        val matrix = Matrix()

        // 创建源矩形，表示图片的原始尺寸
        val src = RectF(0f, 0f, bitmapWidth.toFloat(), bitmapHeight.toFloat())
        // 创建目标矩形，表示图片缩放到视图中的位置和大小
        val dst = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())

        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)

        val mappedRect = RectF()
        matrix.mapRect(mappedRect, src)
        // Each edge is truncated toward zero to a whole pixel.
        val resultRect = RectF(
            mappedRect.left.toInt().toFloat(),
            mappedRect.top.toInt().toFloat(),
            mappedRect.right.toInt().toFloat(),
            mappedRect.bottom.toInt().toFloat()
        )

        return resultRect
    }

    fun getBitmapRectF(): RectF {
        return computeFitRect(loadedBitmap, measuredWidth, measuredHeight)
    }
}
