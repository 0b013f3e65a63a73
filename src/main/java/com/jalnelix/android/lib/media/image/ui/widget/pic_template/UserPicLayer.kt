/*
 * A CardView layer that shows one user picture inside a picture template, using one of two child
 * views: commonUserPic, a WdImageView that is active after inflation, or templateUserPic, a
 * GPUImageView that becomes active when a non-original filter or effect is applied or the template
 * image carries a filter. setImageInfo sizes and places the card from the parent's layout params
 * and the template's window layout, then fits the active view to userBitmap; bindImage shows a
 * decoded placeholder instead. imageView and transformable are assigned together in every switch
 * and name the active view. Clicks on the add-picture overlay, and intercepted touches when no
 * event callback is set, reach selectLayer, which asks userPicLayerHolder for a new picture or
 * passes the layer to its selector callback.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import com.fenvolin.util.BitmapFactoryWrapper
import com.jalnelix.android.lib.media.base.editcontext.EditContextItem
import com.jalnelix.android.lib.media.image.data.FilterContext
import com.jalnelix.android.lib.media.image.gpuimage.GPUImageView
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter
import com.jalnelix.android.lib.media.image.ui.PicSetter
import com.jalnelix.android.lib.media.image.ui.pic_template.BitmapSegment
import com.jalnelix.android.lib.media.image.ui.pic_template.CacheKeyProvider
import com.jalnelix.android.lib.media.image.ui.pic_template.PicTemplateApplierImpl
import com.jalnelix.android.lib.media.image.ui.pic_template.SegmentStyle
import com.jalnelix.android.lib.media.image.ui.widget.GPUImageViewWrapper3
import com.jalnelix.android.lib.media.imagebox.R
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial
import com.jalnelix.android.lib.media.materialbox.model.ImageInfo
import com.jalnelix.android.lib.media.materialbox.model.PicTemplateLayoutInfo
import com.jalnelix.android.lib.media.materialbox.model.PicTmpImageInfo
import com.jalnelix.android.lib.media.materialbox.model.PositionF
import com.jalnelix.android.lib.media.materialbox.model.picturetemplate.PicTemplateSegment
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.data.TemplateImageLayoutInfo
import com.qualator.wdimage.imagelib.view.WdImageView
import melrelor.bitmap2.RectUtils
import melrelor.image.MediaLog

class UserPicLayer @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attr, defStyleAttr), PicLayerListener {

    companion object {
        const val TAG = "UserPicLayer"
    }

    internal var templateUserPic: TemplateUserPic? = null //反向glimagview
    internal var commonUserPic: CommonTemplateUserPic? = null // 正向WdImageView
    /**
     * The active view; its translation, scale, rotation and layout params hold the user's
     * placement of the picture inside the card.
     */
    internal var imageView : View? = null
    /**
     * The same active view seen as a TransformablePic: it gets touches first, receives bitmaps and
     * keeps the saved translation and rotation.
     */
    private var transformable : TransformablePic? = null
    var addUserPicLayer: FrameLayout? = null
    /**
     * The user's picture before any filter; hasNewBitmap compares it by reference with
     * placeholderBitmap.
     */
    private var userBitmap: Bitmap? = null
    private var placeholderBitmap:Bitmap? = null
    /**
     * Built from the image's segment by segmentOf and handed to PicTemplateApplierImpl in
     * applyTransform; null when the image has no segment.
     */
    var transform: CacheKeyProvider<*,*>? = null
    var mEventCallback: GPUImageViewWrapper3.EventCallback? = null
        set(value) {
            field = value
            val wrapper = object : GPUImageViewWrapper3.EventCallback {
                override fun onEvent(event: MotionEvent?) {
                    value?.onEvent(event)
                }

                // With a callback the event is forwarded and always intercepted, whatever the
                // callback returns; without one the layer selects itself and lets the event pass.
                override fun onIntercept(event: MotionEvent?): Boolean {
                    return if (value != null) {
                        value.onIntercept(event)
                        true
                    } else {
                        selectLayer()
                        false
                    }
                }

                override fun onReset() {
                    value?.onReset()
                }


            }
            templateUserPic?.mEventCallback = wrapper
            commonUserPic?.mEventCallback = wrapper
        }
    private var layoutInfo: TemplateImageLayoutInfo? =null

    val templateImageLayoutInfo: TemplateImageLayoutInfo?
        get() {
            layoutInfo?.translationX = imageView?.translationX!!
            layoutInfo?.translationY = imageView?.translationY!!
            layoutInfo?.scale = imageView?.scaleX!!
            layoutInfo?.rotation = imageView?.rotation!!
            return layoutInfo
        }

    var userPicLayerHolder: UserPicLayerHolder? = null
     set(m) {
         addUserPicLayer = LayoutInflater.from(context).inflate(R.layout.add_user_pic_layer, null) as FrameLayout
         val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
         addView(addUserPicLayer,params)
         addUserPicLayer?.setOnClickListener(object : View.OnClickListener{
             override fun onClick(view: View) {
                 selectLayer()
             }

         })
         field = m
     }

    @get:JvmName("getGPUImageView")
    val gpuImageView: GPUImageView
        get() = templateUserPic!!

    /**
     * Whichever view is visible counts as shown: the common view if it is VISIBLE, otherwise the
     * GPU view.
     */
    fun getShowImageView(): View? {
        return if (commonUserPic?.visibility == View.VISIBLE) {
            commonUserPic
        } else {
            templateUserPic
        }
    }

    val wdImageView : WdImageView
        get() = commonUserPic!!

    val userPicSetter: PicSetter
        get() = object : PicSetter {
            override fun setBitmap(bitmap: Bitmap?) {
                if (bitmap != null) {
                    applyBitmap(bitmap)
                }
            }

            override fun getBitmap(): Bitmap? {
                return getUserPicBitmap()
            }
        }
    override fun onTouchEvent(event: MotionEvent): Boolean {
       // The active view gets the first chance at every touch, so pan, zoom and rotate gestures
       // are handled before CardView's default handling.
       if (transformable?.interceptTouch(event) == true){
           return true
       } else {
          return super.onTouchEvent(event)
       }
    }
    override fun onFinishInflate() {
        // The layout must contain both image ids; the common view starts active and the GPU view
        // hidden.
        super.onFinishInflate()
        templateUserPic = findViewById(R.id.image_content)
        templateUserPic?.visibility = View.GONE
        commonUserPic = findViewById(R.id.image_view_content)
        imageView = commonUserPic
        transformable = commonUserPic
    }

    private var picTmpImageInfo: PicTmpImageInfo? = null
    /**
     * Returns a segment transform only when the image defines a segment; otherwise null, which
     * clears any earlier transform in setImageInfo.
     */
    private fun segmentOf(info: PicTmpImageInfo?) : CacheKeyProvider<*,*>? {
        if (info != null) {
            val segment = info.image?.segment
            if (segment != null ) {
                val style = createSegmentStyle(segment)
                return BitmapSegment(style)
            }
        }
        return null;
    }

    private fun createSegmentStyle(segment: PicTemplateSegment): SegmentStyle {
        val style = SegmentStyle()
        // Stroke width is a fraction of this layer's width as set in its layout params. For
        // example, 0.02 × 500 px = 10 px. A missing colour falls back to white, and a malformed
        // one makes Color.parseColor throw.
        if (segment.strokeWidthRatio > 0) {
            val stokeW = (segment.strokeWidthRatio * layoutParams.width).toInt()
            val strokeColor = segment.strokeColor
            val strokeColorInt = strokeColor?.let { Color.parseColor(it) } ?: Color.WHITE
            style.setStrokeWidth(stokeW)
            style.setStrokeColor(strokeColorInt)
        }
        return style
    }

    /**
     * The order matters: setPicInfo resets both views' transforms, layoutImage then sizes the card
     * and the active view, and only afterwards does the template's own rotation, translation and
     * scale override the reset values. image.image and windowLayout must be non-null.
     */
    fun setImageInfo(image: PicTmpImageInfo) {
        Log.i("PicTemplate", " current image inf\u300b\u300b\u300b o " + image)
        picTmpImageInfo = image
        setPicInfo(image.image!!)
        layoutInfo = TemplateImageLayoutInfo()
        layoutInfo!!.picTmpImageInfo = image
        layoutImage(image.windowLayout!!.cropRatio, image.windowLayout!!.layoutInfo!!)
        // Built after layoutImage because createSegmentStyle reads layoutParams.width, which
        // setPositionWidth has just set.
        transform = segmentOf(image)
        val imageTransform = image.image?.transform
        if (imageTransform != null) {
            val rotation = imageTransform.rotation
            if (rotation != null) {
                // Only the z component is used, as the view's in-plane rotation in degrees.
                imageView?.rotation = rotation.z
            }
            val translate = imageTransform.translate
            if (translate != null) {
                imageView?.translationX = translate.x
                imageView?.translationY = translate.y
            }
            val scale = imageTransform.scale
            if (scale != null) {
                imageView?.scaleX = scale.x
                imageView?.scaleY = scale.y
            }
        }
        // The corner radius is a fraction of the parent's width, for example 0.05 × 1080 px = 54
        // px.
        if (image.windowLayout?.layoutCornerRadius!! > 0) {
            radius = image.windowLayout?.layoutCornerRadius!!.times((parent as ViewGroup).layoutParams.width)
        }
        Log.i(TAG, " setImageInfo cur image: " + imageView)
    }
    private fun setPicInfo(info: ImageInfo) {
        // Both views receive the info so that either can become active later with the same picture
        // settings.
        templateUserPic?.resetTransform()
        templateUserPic?.setPicInfo(info)
        commonUserPic?.resetTransform()
        commonUserPic?.setPicInfo(info)
    }

    /**
     * Decodes the placeholder and shows it in the active view, hiding the overlay, and returns it.
     * With autoApply the transform is applied at once, while the selector callback's reject runs
     * later on the main loop. If the path is set but decoding fails, the views are left unchanged
     * and null is returned; with no path, the active view is cleared, the overlay shown and the
     * placeholder dropped.
     */
    fun bindImage(image: PicTmpImageInfo, autoApply: Boolean): Bitmap? {
        if (image.image != null && image.image?.placeholderPath != null) {
            val bitmap = BitmapFactoryWrapper.decodeFile(context, image.image?.placeholderPath)
            if (bitmap != null) {
                placeholderBitmap = bitmap
                val imageWidth = bitmap.width
                val imageHeight = bitmap.height
                val pWidth = layoutParams.width
                val pHeight = layoutParams.height
                val params = imageView?.layoutParams
                Log.i(TAG, " view width: " + pWidth + " view height: " + pHeight)
                // When the image is at least as large as the card in both directions, it is shrunk
                // until its tighter side matches the card, so it still covers the card. For
                // example, a 2000×1000 image in a 500×500 card gives rw 4 and rh 2, so height 500
                // and width 2000 / 2 = 1000.
                if (imageWidth >= pWidth && imageHeight >= pHeight ) {
                    val rw = imageWidth.toFloat() / pWidth
                    val rh =imageHeight.toFloat()  /pHeight
                    if (rw > rh) { // 按高放大
                        params?.height = pHeight
                        params?.width = (imageWidth / rh).toInt()
                    } else {// 按宽放大
                        params?.width = pWidth
                        params?.height = (imageHeight / rw).toInt()
                    }

                } else {
                    // Otherwise the side with the larger ratio is stretched to the card and the
                    // other side is scaled by that ratio, capped at 4. For example, 250×400 in
                    // 500×500 gives rw 2 and rh 1.25, so width 500 and height 2 × 400 = 800.
                    val rw =  pWidth / imageWidth.toFloat()
                    val rh =  pHeight /imageHeight.toFloat()
                    if (rw > rh) {// 按宽放大
                        params?.width = pWidth
                        val scale = if (rw > 4) 4f else rw
                        params?.height = (scale * imageHeight).toInt()
                    } else {// 按高放大
                        params?.height = pHeight
                        val scale = if (rh > 4) 4f else rh
                        params?.width = (scale * imageWidth).toInt()
                    }
                }
                imageView?.layoutParams = params
                addUserPicLayer?.visibility = GONE
                transformable?.setImage(bitmap,false)
                if (autoApply) {
                    post {
                        userPicLayerHolder?.selectorCallback?.reject(this)
                    }
                    applyTransform()
                }
                return bitmap
            }
        }
        // Reached only when a placeholder path exists but decoding returned null.
        if (image.image != null && image.image?.placeholderPath != null) {
            return null
        }
        transformable?.setImage(null,false)
        addUserPicLayer?.visibility = VISIBLE
        clearPlaceholder()
        return null
    }
    fun setFilter(filter: GPUImageFilter?) {
        // Only FilterContext filters are handled; any other filter is ignored. An original filter
        // needs no GPU work while the common view is active.
        if (filter  is FilterContext) {
            if (filter.effectId == FilterMaterial.ORIGINAL_FILTER_EFFECT_ID) {
                if (imageView != commonUserPic) {
                    templateUserPic?.setFilter(filter)
                }
            } else {
                if (imageView != templateUserPic) {
                    // Switches the active view to the GPU view and shows it; HideTemplatePicTask
                    // runs 100 ms later.
                    imageView = templateUserPic
                    transformable = templateUserPic
                    templateUserPic?.visibility = VISIBLE
                    postDelayed(HideTemplatePicTask(this),100)
                }
                // The unfiltered user bitmap is reloaded when this posted block runs, so each
                // filter replaces the previous one.
                templateUserPic?.post {
                    templateUserPic?.setImage2(userBitmap, false)
                    templateUserPic?.setFilter(filter)
                }
            }
        }
    }
    fun setEffect(effect: GPUImageFilter?) {
        // Unlike setFilter, the bitmap is loaded into the GPU view only when switching views,
        // taken from getUserPicBitmap, and the effect itself is posted as an EffectApplyTask.
        if (effect  is FilterContext) {
            if (effect.effectId == FilterMaterial.ORIGINAL_FILTER_EFFECT_ID) {
                if (imageView != commonUserPic) {
                    templateUserPic?.setEffect(effect)
                }
            } else {
                if (imageView != templateUserPic) {
                    imageView = templateUserPic
                    transformable = templateUserPic
                    templateUserPic?.visibility = VISIBLE
                    postDelayed(HideTemplatePicTask(this),100)
                    templateUserPic?.setImage2(getUserPicBitmap(), false)
                }
                post(EffectApplyTask(effect,this))
            }
        }
    }

    /**
     * Sizes and places the card, copies the template angle to the card's rotation, then, for a
     * non-negative crop ratio, picks the GPU view when the image has a filter and fits the active
     * view to userBitmap. A negative crop ratio makes the card fill its parent instead.
     */
    private fun layoutImage(cropRatio:Float, transform: PicTemplateLayoutInfo) {
        Log.i(TAG, "layoutImagePosition start layout ")
        layoutPosition(cropRatio,transform.position)
        rotation = transform.angle.toFloat()
        picTmpImageInfo?.let { info ->
            if (!(info.image!!.cropRatio < 0)) {
                if (picTmpImageInfo?.image != null  && picTmpImageInfo?.image?.filter !=null ) {
                    //反向使用
                    imageView = templateUserPic
                    transformable = templateUserPic
                    templateUserPic?.visibility = VISIBLE
                    // In this path the common view is hidden at once rather than after a delay.
                    commonUserPic?.visibility = GONE
                }

                userBitmap?.let {
                    val imageWidth = it.width
                    val imageHeight = it.height
                    val pWidth = layoutParams.width
                    val pHeight = layoutParams.height
                    var params = imageView?.layoutParams
                    Log.i(TAG, " view width: " + pWidth + " view height: " + pHeight)
                    // Same fit rule as in bindImage, applied to userBitmap.
                    if (imageWidth >= pWidth && imageHeight >= pHeight) {
                        val rw = imageWidth.toFloat() / pWidth
                        val rh = imageHeight.toFloat() / pHeight
                        if (rw > rh) { // 按高放大
                            params?.height = pHeight
                            params?.width = (imageWidth / rh).toInt()
                        } else {// 按宽放大
                            params?.width = pWidth
                            params?.height = (imageHeight / rw).toInt()
                        }

                    } else {
                        val rw = pWidth / imageWidth.toFloat()
                        val rh = pHeight / imageHeight.toFloat()
                        if (rw > rh) {// 按宽放大
                            params?.width = pWidth
                            val scale = if (rw > 4) 4f else rw
                            params?.height = (scale * imageHeight).toInt()
                        } else {// 按高放大
                            params?.height = pHeight
                            val scale = if (rh > 4) 4f else rh
                            params?.width = (scale * imageWidth).toInt()
                        }
                    }
                    imageView?.layoutParams = params
                    addUserPicLayer?.visibility = GONE
                    Log.i(TAG, "layoutImagePosition image layout params width: ${params?.width}" + "  height: ${params?.height}")
                }
            }
        }

        // Runs after any view switch above, so the bitmap goes to the view that is now active; a
        // null userBitmap clears it.
        transformable?.setImage(userBitmap,false)
        picTmpImageInfo?.let { info ->
            if (info.image!!.cropRatio < 0) {
                // fill the parent; the previous size and offset are handed on to be restored after layout
                val lastWidth = layoutParams.width
                val lastHeight = layoutParams.height
                val lastTranX = translationX
                val lastTranY = translationY
                layoutParams.width =  (parent as ViewGroup).layoutParams.width
                layoutParams.height = (parent as ViewGroup).layoutParams.height
                translationX = 0f
                translationY = 0f
                post(LayoutSizeTask(lastWidth, lastHeight, lastTranX, lastTranY, this))
            }
        }


    }

    /**
     * With delayed, the common view stays until HideTemplatePicTask runs 100 ms later; otherwise
     * it is hidden at once.
     */
    private fun showUserPic(delayed: Boolean = false) {
        imageView = templateUserPic
        transformable = templateUserPic
        templateUserPic?.visibility = VISIBLE
       if (delayed) {
           postDelayed(HideTemplatePicTask(this),100)
       } else {
           commonUserPic?.visibility = GONE
       }
    }

    /**
     * Same fit rule as in bindImage, applied to userBitmap and the active view.
     */
    private fun fitImageToView() {
        userBitmap?.let {
            val imageWidth = it.width
            val imageHeight = it.height
            val pWidth = layoutParams.width
            val pHeight = layoutParams.height
            var params = imageView?.layoutParams
            Log.i(TAG, " view width: " + pWidth + " view height: " + pHeight)
            if (imageWidth >= pWidth && imageHeight >= pHeight) {
                val rw = imageWidth.toFloat() / pWidth
                val rh = imageHeight.toFloat() / pHeight
                if (rw > rh) { // 按高放大
                    params?.height = pHeight
                    params?.width = (imageWidth / rh).toInt()
                } else {// 按宽放大
                    params?.width = pWidth
                    params?.height = (imageHeight / rw).toInt()
                }

            } else {
                val rw = pWidth / imageWidth.toFloat()
                val rh = pHeight / imageHeight.toFloat()
                if (rw > rh) {// 按宽放大
                    params?.width = pWidth
                    val scale = if (rw > 4) 4f else rw
                    params?.height = (scale * imageHeight).toInt()
                } else {// 按高放大
                    params?.height = pHeight
                    val scale = if (rh > 4) 4f else rh
                    params?.width = (scale * imageWidth).toInt()
                }
            }
            imageView?.layoutParams = params
            addUserPicLayer?.visibility = GONE
            Log.i(TAG, "layoutImagePosition image layout params width: ${params?.width}" + "  height: ${params?.height}")
        }
    }

    fun captureView(): Bitmap? {
        // Draws the whole card, children included, into a new ARGB bitmap of its current size,
        // only while the common view is shown; Bitmap.createBitmap throws if the card has not been
        // measured and its width or height is zero.
        return if (commonUserPic?.visibility == View.VISIBLE) {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)// 创建相同大小的bitmap
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.TRANSPARENT)
            draw(canvas)
            return bitmap
        } else {
            null
        }
    }

    private fun applyBitmap(bitmap: Bitmap) {
        setUserPicBitmap(bitmap)
        relayout()
    }

    /**
     * Resets the user's pan and zoom and re-runs layoutImage from the stored window layout;
     * nothing is re-laid when layoutInfo has no picTmpImageInfo or window layout.
     */
    private fun relayout() {
        addUserPicLayer?.visibility = GONE
        transformable?.resetTransform()
        layoutInfo?.picTmpImageInfo?.windowLayout?.let { it1 ->
            layoutImage(it1.cropRatio, it1.layoutInfo!!)
        }
    }

    /**
     * getHitRect gives the active view's bounds in this card's coordinates, including its
     * translation and scale; the rect stays empty when there is no active view.
     */
    fun getImageViewBounds():RectF {
        val rect = Rect()
        imageView?.getHitRect(rect)
        return RectUtils.toRectF(rect)
    }

    private fun layoutPosition(cropRatio: Float,transform: PositionF) {
        setPositionWidth(transform.w, cropRatio)
        setPosition(transform.x,transform.y)
    }

    /**
     * Width is a fraction of the parent's width and height follows the crop ratio: a 1080 px
     * parent with ws 0.5 and cropRatio 0.75 gives 540 × 720. The parent's layout params must hold
     * pixel sizes, not MATCH_PARENT or WRAP_CONTENT.
     */
    private fun setPositionWidth(ws: Float,cropRatio: Float) {
        val parentW = (parent as ViewGroup).layoutParams.width
        val parentH = (parent as ViewGroup).layoutParams.height
        val pRect = Rect(0,0,parentW,parentH)
        val width = (pRect.width() * ws).toInt()
        val height = (width / cropRatio).toInt()
        layoutParams.width = width
        layoutParams.height = height
        Log.i(TAG, "setPositionW width: $width" + " height: $height")
    }

    private fun setPosition(x :Float,y :Float) {
        // Only fractions in [0, 1) move the card, for example x 0.25 in a 1080 px parent gives 270
        // px; other values keep the current translation.
        if (x >= 0f && x < 1f) {
            translationX = horizontalOffset(x)
        }

        if (y >= 0f && y < 1f) {
            translationY = verticalOffset(y)
        }
        Log.i(TAG, " current translateX: " + translationX + " translateY: " + translationY)
        // The card's position is now set, so the active view's own offset is zeroed and saved as
        // the start for later gestures.
        imageView?.translationX = 0f
        imageView?.translationY = 0f
        transformable?.saveTranslation()
    }

    private fun setImagePosition(x: Float, y: Float) {
        Log.i(TAG, "setImagePosition tx: $x ty: $y")
        // Values are pixel offsets of the active view inside the card, saved so later gestures
        // continue from them.
        imageView?.translationX = x
        imageView?.translationY = y
        transformable?.saveTranslation()
    }

    private fun horizontalOffset(x: Float): Float {
        val offset = Rect(0, 0, parentWidth, parentWidth)
        return offset.left + offset.width() * x
    }
    private fun verticalOffset(x: Float): Float {
        val offset = Rect(0,0, parentWidth,parentHeight)
        return offset.top +  offset.height()*x
    }
    private val parentWidth: Int
    get() = (parent as ViewGroup).layoutParams.width

    private val parentHeight : Int
    get() = (parent as ViewGroup).layoutParams.height


    /**
     * Restores a saved edit: setImageInfo lays out the template again and replaces layoutInfo with
     * a fresh object holding only picTmpImageInfo, then the saved scale, rotation and position
     * override the template values on the active view, where the templateImageLayoutInfo getter
     * reads them.
     */
    fun setEditInfo(editItem: EditContextItem?) {
        if (editItem == null) return
        layoutInfo = TemplateImageLayoutInfo()
        if (editItem is TemplateImageLayoutInfo) {
            layoutInfo!!.picTmpImageInfo = editItem.picTmpImageInfo
            layoutInfo!!.translationX = editItem.translationX
            layoutInfo!!.translationY = editItem.translationY
            layoutInfo!!.scale = editItem.scale
            if (layoutInfo?.picTmpImageInfo != null) {
                setImageInfo(layoutInfo!!.picTmpImageInfo!!)

            }
            var isScaleable = editItem.picTmpImageInfo?.image?.isScaleable
            isScaleable = if (editItem.picTmpImageInfo==null) null else isScaleable
            // The saved scale is skipped when picTmpImageInfo or isScaleable is null.
            if (isScaleable == true) {
                applyScale(editItem.scale)
            }
            editItem.picTmpImageInfo?.image?.transform?.rotation?.let { pic ->
                rotation = pic.z
            }
            if (editItem.picTmpImageInfo!=null && editItem.picTmpImageInfo!!.windowLayout!=null) {
               if (editItem.picTmpImageInfo!!.windowLayout!!.layoutCornerRadius > 0) {
                   // Same fraction-of-parent-width corner radius as in setImageInfo.
                   radius = editItem.picTmpImageInfo!!.windowLayout!!.layoutCornerRadius* (parent as ViewGroup).layoutParams.width
               }
            }
            var transformableRotation : Float = editItem.rotation
            imageView?.rotation = transformableRotation
            // Stored as the last rotation so rotate gestures continue from the restored angle
            // instead of zero.
            transformable?.setLastRotation(transformableRotation)
            setImagePosition(editItem.translationX, editItem.translationY)

        }
    }

    private fun applyScale(scale: Float) {
        // Non-positive scales are ignored; any other value is applied to both axes and recorded in
        // layoutInfo.
        if (scale <= 0f) {
            return
        }
        imageView?.let {
            it.scaleX = scale
            it.scaleY = scale
        }
        layoutInfo?.let { it1 -> it1.scale = scale }
    }

    private fun hasUserBitmap(): Boolean {
        return userBitmap != null
    }

    fun hasNewBitmap(): Boolean {
        // True only when userBitmap is set and is not the same object as the placeholder, so a
        // layer still showing its placeholder counts as unchanged.
        return userBitmap != null && placeholderBitmap != userBitmap
    }

    fun hasPlaceholder() = placeholderBitmap != null

    /**
     * True once the user changed this layer: a picture of their own, or a moved one.
     */
    fun isLoaded(): Boolean = hasNewBitmap() || isTranslated

    override val isTranslated: Boolean
        get() = if (transformable != null) {
            transformable!!.isTranslated
        } else false

    /**
     * With the common view shown, the raw userBitmap is returned; otherwise the GPU view's
     * capture, which carries the applied filter, is preferred, with userBitmap as the fallback. An
     * exception from either step yields null.
     */
    fun getUserPicBitmap(): Bitmap? {
        MediaLog.info("<><> mCommonImageView?.visibility ${commonUserPic?.visibility}")
        if(commonUserPic!=null && commonUserPic?.visibility == View.VISIBLE) {
            return userBitmap
        }
        try {
            var bitmap = templateUserPic?.captureBitmap()
            if (bitmap != null) {
                return bitmap
            }
            bitmap = userBitmap
            if (bitmap != null) {
                return bitmap
            }
        } catch (e:Exception) {
        }
        return null
    }

    /**
     * Observers are notified on every call, even for the same bitmap; the placeholder is kept when
     * the new bitmap is the placeholder itself or null.
     */
    fun setUserPicBitmap(bitmap: Bitmap?) {
        userBitmap = bitmap
        userPicLayerHolder?.notifyObserver()
        if (placeholderBitmap == userBitmap) return
        if (bitmap != null) {
            clearPlaceholder()
        }
    }

    private fun clearPlaceholder() {
        if (placeholderBitmap != null) {
            placeholderBitmap = null
        }
    }

    /**
     * Applies the segment transform first. With no user picture, the selector is bound with
     * userPicSetter so a chosen picture arrives through setBitmap; otherwise the selector callback
     * decides, and reject follows a refused accept.
     */
    private fun selectLayer() {
        applyTransform()
        if (userBitmap == null) {
            if (userPicLayerHolder != null) {
                userPicLayerHolder!!.selector?.bind(this, userPicSetter)
            }
        } else {
            var callback = userPicLayerHolder?.selectorCallback
            if (callback!=null && !callback.accept(this)) {
                callback.reject(this)
            }
        }
    }

    private fun applyTransform() {
        // When the holder is null the safe call skips the whole call, argument included, so the
        // non-null assertion on it is never evaluated.
        userPicLayerHolder?.applyChanger(PicTemplateApplierImpl(userPicLayerHolder!!,transform))
    }


}
