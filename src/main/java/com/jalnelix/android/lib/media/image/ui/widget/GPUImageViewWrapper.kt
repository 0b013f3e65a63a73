/*
 * Hosts a GPU-rendered image inside a template: a background view, a parent frame sized and placed
 * from template ratios, and the image view inside that frame, which the user can drag and
 * pinch-scale. Layout runs in stages: a template or image info is stored, then a one-shot load
 * listener on the background sizes the parent frame from the background bitmap and fits the image
 * to cover it. Touch handling records the drag anchor, the committed translation and the pinch
 * scale, and writes them back into templateImageLayoutInfo so the current placement can be read
 * out later. reset() returns every view and field to its untouched state before another template
 * is loaded.
 */
package com.jalnelix.android.lib.media.image.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.jalnelix.android.lib.filter.gpuimage.GPUImage
import com.jalnelix.android.lib.filter.gpuimage.GPUImageView
import com.jalnelix.android.lib.media.base.editcontext.EditItem
import com.jalnelix.android.lib.media.imagebox.R
import com.jalnelix.android.lib.media.materialbox.model.ImageLayoutInfo
import com.jalnelix.android.lib.media.materialbox.model.PositionF
import com.jalnelix.android.lib.media.ugckit.sticker.StickerScaleDetector
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.BackgroundView
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.data.PicTemplateInfo
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.data.TemplateImageLayoutInfo
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder
import framework.rect.RectUtil
import framework.bitmap.BitmapTransformer
import java.io.File

class GPUImageViewWrapper @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Receives raw gesture events forwarded from onTouchEvent; onPinchStart can fire more than
     * once per pinch, from onScaleBegin and from each handled multi-pointer event.
     */
    interface TouchEventCallback {
        fun onSingleTap(event: MotionEvent?)
        fun onPinchStart()
        fun onTouchDown(event: MotionEvent?)
        fun onTouchMove(event: MotionEvent?)
        fun onTouchCancel(event: MotionEvent?)
        fun onTouchUp(event: MotionEvent?)
    }

    /**
     * When set, getImageViewBitmap reads from this bridge instead of from GPUImage, and rotated
     * bitmaps are handed back through setBitmap.
     */
    interface BitmapBridge {
        fun setBitmap(bitmap: Bitmap)
        fun getBitmap(): Bitmap
    }

    /**
     * Invoked once applyLayoutInfo has finished restoring layout, scale and translation, which
     * happens inside the background load listener, not during loadTemplate itself.
     */
    interface RestoreCallback {
        fun restoreFinish()
    }

    // property for templates
    var templateImageLayoutInfo: TemplateImageLayoutInfo? = null
    var restoreCallback: RestoreCallback? = null
    var bitmapBridge: GPUImageViewWrapper.BitmapBridge? = null
    /**
     * inflate with a non-null root attaches the layout to this wrapper and returns the root, so
     * the findViewById lookups in init resolve against the inflated children.
     */
    private val layoutView: View = LayoutInflater.from(context).inflate(R.layout.take_gpu_image_wrapper, this)
    val imageView: GPUImageView
    private val parentLayout: FrameLayout
    val backgroundView: BackgroundView

    private var imageMovable: Boolean = false
    private var imageScaleable: Boolean = false
    private var touchDownX = 0.0f
    private var touchDownY = 0.0f
    /**
     * Scale applied before the current pinch step; each pinch factor multiplies this value, and
     * the result replaces it.
     */
    var lastScale: Float = 1f
    private var lastPinchScale: Float = 1f
    /**
     * Set on ACTION_DOWN; only drags that start inside the parent frame move the image.
     */
    private var touchInImage: Boolean = false
    /**
     * True from onScaleBegin until onScaleEnd or a fresh single-pointer ACTION_DOWN; while true,
     * single-pointer events are swallowed so a leftover finger after a pinch does not drag.
     */
    private var scaling = false
    /**
     * Set by every onScale step so that the first event after a pinch re-anchors the drag instead
     * of jumping by the distance the fingers travelled.
     */
    private var ignoreNextTouch = false
    /**
     * Committed image translation; dragImage adds the finger offset to it, and saveTranslation
     * updates it on up, cancel and re-anchor.
     */
    private var translationBaseX = 0f
    private var translationBaseY = 0f
    private val gestureDetector: GestureDetector
        private var scaleDetector: StickerScaleDetector? = null

    // callback to consume listener
    private var eventCallback: TouchEventCallback? = null

    init {
        imageView = findViewById(R.id.image_edit_show_content)
        parentLayout = findViewById(R.id.image_edit_show_content_layout)
        backgroundView = findViewById(R.id.image_edit_template_background)
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                eventCallback?.onSingleTap(e)
                return true
            }

            override fun onDown(e: MotionEvent?): Boolean {
                return true
            }
        })
        scaleDetector = StickerScaleDetector(context, object : StickerScaleDetector.StickerScaleAdapter() {
            private var mScaleActive = false

            fun setScaleActive(active: Boolean) {
                mScaleActive = active
            }

            fun isScaleActive(): Boolean {
                return mScaleActive
            }

            // Each scale step resizes the image and marks the next non-pinch event to re-anchor
            // the drag.
            override fun onScale(detector: StickerScaleDetector) {
                applyPinchScale(detector.scaleFactor)
                ignoreNextTouch = true
            }

            override fun onScaleChanged(detector: StickerScaleDetector) {
            }

            override fun onScaleBegin(detector: StickerScaleDetector): Boolean {
                mScaleActive = true
                scaling = true
                eventCallback?.onPinchStart()
                Log.i(TAG, " on begin scale")
                return super.onScaleBegin(detector)
            }

            override fun onScaleEnd(detector: StickerScaleDetector) {
                Log.i(TAG, " on end scale")
                mScaleActive = false
                scaling = false
                super.onScaleEnd(detector)
            }
        })
        // Scale starts at identity, so the first pinch multiplies from 1.
        lastScale = 1.0f
    }

    /**
     * Intercepting every event routes all touches to this wrapper's onTouchEvent, so child views
     * never receive them directly.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only multi-pointer events on a scaleable image reach the scale detector; a pinch on a
        // fixed image falls through to the single-pointer handling below.
        if (imageScaleable && event?.getPointerCount()!! > 1) {
            if (scaleDetector?.handleTouchEvent(event) == true) {
                eventCallback?.onPinchStart()
                return true
            }
        } else if (ignoreNextTouch) {
            ignoreNextTouch = false
            if (event != null) {
                touchDownX = event.getX()
                touchDownY = event.getY()
                saveTranslation()
            }
            return true
        }
        // A new single-finger press ends any stale pinch state left over when onScaleEnd was not
        // reached.
        if (event != null && event?.getAction() == MotionEvent.ACTION_DOWN && event?.getPointerCount() == 1) scaling = false
        if (scaling) {
            return true
        }
        // The gesture detector sees every non-swallowed event so it can report single taps; its
        // onDown returns true so taps are recognised.
        gestureDetector.onTouchEvent(event)
        when (event?.getAction()) {
            MotionEvent.ACTION_UP -> {
                saveTranslation()
                eventCallback?.onTouchUp(event)
            }
            MotionEvent.ACTION_DOWN -> {
                // The anchor for dragImage; offsets are measured from here, in this wrapper's
                // coordinates.
                touchDownX = event!!.getX()
                touchDownY = event.getY()
                touchInImage = getImageViewParentBound().contains(touchDownX, touchDownY)
                eventCallback?.onTouchDown(event);
                // Returning true on ACTION_DOWN keeps this view as the target for the rest of the
                // gesture.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (touchInImage && !scaling && event?.getPointerCount() == 1) {
                    dragImage(event)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                saveTranslation()
                eventCallback?.onTouchCancel(event)
            }
        }

        return super.onTouchEvent(event)
    }

    fun setEventConsumeCallback(callback: TouchEventCallback) {
        eventCallback = callback
    }

    /**
     * Stores the image's template properties and defers positioning until the background bitmap is
     * loaded, because the parent frame size is derived from that bitmap; the listener removes
     * itself after one run.
     */
    fun setImageInfo(image: ImageLayoutInfo) {
        setImageMovable(image.isMovable)
        setImageScaleable(image.isScaleable)
        templateImageLayoutInfo = TemplateImageLayoutInfo().apply {
            cropRatio = image.cropRatio
            isMovable = image.isMovable
            isScaleable = image.isScaleable
            positionW = image.getPosition().w
            isNeedCrop = image.isNeedCrop
            position = image.getPosition()
        }
        backgroundView.addLoadListener(object : BackgroundView.BackgroundLoadListener {
            override fun onBitmapLoaded(bitmap: Bitmap) {
                layoutImagePosition(image.cropRatio, image.isNeedCrop, image.position)
                backgroundView.removeLoadListener(this)
            }

        })
    }

    private fun setImageMovable(movable: Boolean) {
        this.imageMovable = movable
    }

    private fun setImageScaleable(scaleable: Boolean) {
        this.imageScaleable = scaleable
    }

    private fun isImageMovable(): Boolean {
        return imageMovable
    }

    /**
     * Sizes the parent frame, then fits the image view to cover it while keeping the bitmap's
     * aspect. Example: bitmap 2000x1000 in a 500x500 frame gives ratios 4 and 2, so height becomes
     * 500 and width 2000/2 = 1000; a 200x100 bitmap gives ratios 2.5 and 5, so height becomes 500
     * and width 200*5 = 1000.
     */
    private fun layoutImagePosition(rawBitmapRatio: Float, cropNeed: Boolean, position: PositionF) {
        applyPositionLayout(rawBitmapRatio, position)
        val bitmap = getImageViewBitmap()
        Log.i(TAG, "layoutImagePosition current bitmap : $bitmap")
        if (bitmap == null) return
        val bitmapNewWidth = bitmap.width
        val bitmapNewHeight = bitmap.height
        // These read the width and height that resizeParentLayout has just assigned, not the
        // measured size.
        val layoutWidth = parentLayout.layoutParams.width
        val layoutHeight = parentLayout.layoutParams.height
        val imageViewLayoutParams = imageView.layoutParams
        if (bitmapNewWidth >= layoutWidth && bitmapNewHeight >= layoutHeight) {
            val widthRatio = bitmapNewWidth.toFloat() / layoutWidth
            val heightRatio = bitmapNewHeight.toFloat() / layoutHeight
            if (widthRatio > heightRatio) {
                imageViewLayoutParams.height = layoutHeight
                imageViewLayoutParams.width = (bitmapNewWidth / heightRatio).toInt()
            } else {
                imageViewLayoutParams.width = layoutWidth
                imageViewLayoutParams.height = (bitmapNewHeight / widthRatio).toInt()
            }
        } else {
            val widthRatio = layoutWidth / bitmapNewWidth.toFloat()
            val heightRatio = layoutHeight / bitmapNewHeight.toFloat()
            if (widthRatio > heightRatio) {
                imageViewLayoutParams.width = layoutWidth
                imageViewLayoutParams.height = (bitmapNewHeight * widthRatio).toInt()
            } else {
                imageViewLayoutParams.height = layoutHeight
                imageViewLayoutParams.width = (bitmapNewWidth * heightRatio).toInt()
            }
        }
        imageView.layoutParams = imageViewLayoutParams
    }

    private fun applyPositionLayout(ratio: Float, position: PositionF) {
        resizeParentLayout(position.w, ratio)
        postTranslation(position.x, position.y)
    }

    /**
     * Hit rects are in this wrapper's coordinates, which is the space touch events use.
     */
    fun getImageViewBounds(): RectF {
        val rect = Rect()
        imageView.getHitRect(rect)
        return RectUtil.convertRect(rect)
    }

    fun getImageViewParentBound(): RectF {
        val rect = Rect()
        parentLayout.getHitRect(rect)
        return RectUtil.convertRect(rect)
    }

    /**
     * Translation is always base plus offset from the anchor, never an accumulation of per-move
     * deltas. Example: base 40, touch down at x=100, move to x=130 gives translationX 70.
     */
    private fun dragImage(event: MotionEvent?) {
        if (!isImageMovable()) return
        val xOffset = if (event != null) event.getX() - touchDownX else 0f
        val yOffset = if (event != null) event.getY() - touchDownY else 0f
        if (xOffset != 0f || yOffset != 0f) {
            eventCallback?.onTouchMove(event)
            imageView.translationX = translationBaseX + xOffset
            imageView.translationY = translationBaseY + yOffset
        }
    }

    /**
     * Order matters: layout params and translations are cleared before flags and scale, and
     * templateImageLayoutInfo is dropped so later edits stop writing to the old template state.
     */
    fun reset() {
        resetLayoutParams()
        resetTranslation()
        clearBackground()
        setImageMovable(false)
        setImageScale(1f)
        setImageScaleable(false)
        touchInImage = false
        scaling = false
        templateImageLayoutInfo = null
        lastPinchScale = 1f
    }

    /**
     * The layout info registers its background load listener before the background load starts, so
     * the listener is in place when the bitmap arrives.
     */
    fun loadTemplate(templateInfo: PicTemplateInfo) {
        applyLayoutInfo(templateInfo.layoutInfo)
        templateInfo.material?.run {
            backgroundView.load(WdFetcherBuilder.newBuilderWithSource(Uri.fromFile(File(background))))
        }
    }

    /**
     * Non-positive factors are ignored; the result is clamped to 0.3..4.0. Example: lastScale 3.8
     * and pinch 1.2 give 4.56, stored as 4.0.
     */
    private fun applyPinchScale(pinch: Float) {
        if (!imageScaleable) return
        if (compareValues(pinch, 0f) > 0) {
            var newScale = lastScale * pinch
            val pinchDiff = Math.abs(pinch - lastPinchScale)
            newScale = maxOf(0.3f, minOf(4.0f, newScale))
            imageView.scaleX = newScale
            imageView.scaleY = newScale
            lastScale = newScale
            templateImageLayoutInfo?.scale = newScale
            lastPinchScale = pinch
        }
    }

    /**
     * The frame width is the background bitmap rect's width times the template width ratio, and
     * the height follows from the crop ratio. Example: rect width 800, scale 0.5 and ratio 0.8
     * give 400x500.
     */
    private fun resizeParentLayout(scale: Float, ratio: Float) {
        val bgRect = RectUtil.convertRect(backgroundView.getLoadedBitmap(), backgroundView)
        val parentNewWidth = (bgRect.width() * scale).toInt()
        val parentLayoutParams = parentLayout.layoutParams
        with(parentLayoutParams) {
            width = parentNewWidth
            height = (parentNewWidth / ratio).toInt()
        }
        parentLayout.layoutParams = parentLayoutParams
    }

    /**
     * Unlike applyPinchScale, this ignores imageScaleable and clamping, so restored or reset
     * scales are applied as given.
     */
    private fun setImageScale(scale: Float) {
        if (scale <= 0) return
        imageView.scaleX = scale
        imageView.scaleY = scale
        lastScale = scale
        templateImageLayoutInfo?.scale = scale
    }

    /**
     * Posted so the background rect is read after the pending layout pass; ratios outside 0
     * inclusive to 1 exclusive leave that axis untouched.
     */
    private fun postTranslation(translationX: Float, translationY: Float) {
        parentLayout.post(object : Runnable {
            override fun run() {
                if (translationX >= 0f && translationX < 1f) parentLayout.translationX = mapRatioToX(translationX)
                if (translationY >= 0f && translationY < 1f) parentLayout.translationY = mapRatioToY(translationY)
            }
        })
    }

    /**
     * Writes both the base and the view, then saves, so the restored translation is also copied
     * into templateImageLayoutInfo.
     */
    private fun setImageTranslation(x: Float, y: Float) {
        translationBaseX = x
        translationBaseY = y
        imageView.translationX = x
        imageView.translationY = y
        saveTranslation()
    }

    private fun saveTranslation() {
        translationBaseX = imageView.translationX
        translationBaseY = imageView.translationY
        templateImageLayoutInfo?.translationX = translationBaseX
        templateImageLayoutInfo?.translationY = translationBaseY
    }

    /**
     * Maps a 0..1 ratio across the background bitmap rect. Example: left 20, width 400 and ratio
     * 0.25 give 120.
     */
    private fun mapRatioToX(ratio: Float): Float {
        val rect = RectUtil.convertRect(backgroundView.getLoadedBitmap(), backgroundView)
        return rect.left + rect.width() * ratio
    }

    private fun mapRatioToY(ratio: Float): Float {
        val rect = RectUtil.convertRect(backgroundView.getLoadedBitmap(), backgroundView)
        return rect.top + rect.height() * ratio
    }

    /**
     * Copies the saved info into a new TemplateImageLayoutInfo, so later edits change the copy and
     * not the passed object; the image stays invisible until the background has loaded and layout,
     * scale and translation are restored.
     */
    private fun applyLayoutInfo(info: EditItem?) {
        if (info == null) return
        templateImageLayoutInfo = TemplateImageLayoutInfo()
        if (info is TemplateImageLayoutInfo) {
            // mask imageView while resetting background & image
            imageView.alpha = 0f
            templateImageLayoutInfo?.apply {
                cropRatio = info.cropRatio
                positionW = info.positionW
                translationX = info.translationX
                translationY = info.translationY
                scale = info.scale
                isMovable = info.isMovable
                isScaleable = info.isScaleable
                isNeedCrop = info.isNeedCrop
                position = info.getPosition()
            }
            setImageMovable(info.isMovable)
            setImageScaleable(info.isScaleable)
            backgroundView.addLoadListener(object : BackgroundView.BackgroundLoadListener {
                override fun onBitmapLoaded(bitmap: Bitmap) {
                    backgroundView.removeLoadListener(this)
                    // Layout must come first, because scale and translation are applied on top of
                    // the newly sized views.
                    layoutImagePosition(info.cropRatio, info.isNeedCrop, info.getPosition())
                    if (info.isScaleable) setImageScale(info.scale)
                    setImageTranslation(info.translationX, info.translationY)
                    // Alpha is restored on a later frame so the image does not flash at its old
                    // position before the new layout is drawn.
                    imageView.post(object : Runnable {
                        override fun run() {
                            imageView.alpha = 1f
                        }
                    })
                    restoreCallback?.restoreFinish()
                }
            })
        }
    }

    private fun clearBackground() {
        backgroundView.clear()
    }

    /**
     * Returns both views to MATCH_PARENT and CENTER_INSIDE, undoing the fixed sizes set by
     * resizeParentLayout and layoutImagePosition.
     */
    private fun resetLayoutParams() {
        val params = imageView.layoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        imageView.layoutParams = params
        imageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
        val parentParam = parentLayout.layoutParams
        parentParam.width = ViewGroup.LayoutParams.MATCH_PARENT
        parentParam.height = ViewGroup.LayoutParams.MATCH_PARENT
        parentLayout.layoutParams = parentParam
    }

    private fun resetTranslation() {
        imageView.translationX = 0f
        imageView.translationY = 0f
        parentLayout.translationX = 0f
        parentLayout.translationY = 0f
        translationBaseX = 0f
        translationBaseY = 0f
    }

    /**
     * A zero angle or a missing bitmap does nothing; otherwise the rotated result goes only to
     * bitmapBridge, so without a bridge the view is unchanged.
     */
    private fun rotateImage(rotate: Float) {
        if (rotate == 0f) return
        var bitmap = getImageViewBitmap()
        bitmap = if (bitmap != null) BitmapTransformer.rotate(bitmap, rotate, false) else null
        notifyBitmapBridge(bitmap)
    }

    private fun notifyBitmapBridge(bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }

        bitmapBridge?.setBitmap(bitmap)
    }

    /**
     * A set bridge always wins; otherwise the private field is read by reflection, and
     * getDeclaredField only looks at the runtime class itself, throwing NoSuchFieldException when
     * that class does not declare it.
     */
    private fun getImageViewBitmap(): Bitmap? {
        bitmapBridge?.let {
            return it.getBitmap()
        }
        var bitmap: Bitmap? = null
        val gpuImage = imageView.getGPUImage()
        // read the bitmap currently held by GPUImage through reflection
        val field = gpuImage?.javaClass?.getDeclaredField("mCurrentBitmap")
        field?.isAccessible = true
        val obj = field?.get(gpuImage)
        bitmap = obj as? Bitmap
        return bitmap ?: gpuImage?.c()
    }

    companion object {
        private const val TAG = "GPUImageViewWrapper"
    }

}
