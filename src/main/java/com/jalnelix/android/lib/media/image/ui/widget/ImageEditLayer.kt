/*
 * Stacks a GPU-rendered image, a second image view and a sticker material layer, and keeps them
 * aligned to the displayed bitmap. It sizes the GPU view to the bitmap's aspect ratio and passes
 * the matching edit rectangle to the material layer. That runs from a global layout listener,
 * which keeps retrying until a bitmap exists, and again on every ON_RESUME. Filters go to the GPU
 * view; a material of filter type 1 also gets a DynFilterManager drawing into an overlay
 * FrameLayout created on demand. Single taps on the layer are forwarded to mEventCallback.
 */
package com.jalnelix.android.lib.media.image.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.jalnelix.android.lib.media.image.data.FilterContext
import com.jalnelix.android.lib.media.image.gpuimage.GPUImage
import com.jalnelix.android.lib.media.image.gpuimage.GPUImageView
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter
import com.jalnelix.android.lib.media.image.ui.DynFilterManager
import com.jalnelix.android.lib.media.imagebox.R
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView
import com.qualator.wdimage.imagelib.view.WdImageView
import melrelor.bitmap2.RectUtils

/**
 * 图片编辑的画布层：
 * 内部管理素材图层
 *
 * 对外提供动态滤镜的能力
 **/
class ImageEditLayer @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attr, defStyleAttr), LifecycleEventObserver {

    companion object {
        const val TAG = "ImageEditLayer"
    }

    private lateinit var gpuImageView: GPUImageView

    lateinit var materialLayer: RuleLineElementContainerView

    private lateinit var imageView: WdImageView

    //动态滤镜管理类
    private var dynFilterManager: DynFilterManager? = null
    private var filterLayer: FrameLayout? = null

    private lateinit var listener: ViewTreeObserver.OnGlobalLayoutListener
    var mEventCallback: GPUImageViewWrapper3.EventCallback? = null
    private val gestureDetector: GestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true from onDown makes the detector receive the rest of the gesture, which it
        // needs before it can report onSingleTapUp.
        override fun onDown(e: MotionEvent?): Boolean {
            return true
        }

        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            mEventCallback?.onIntercept(e)
            return true
        }
    })

    /**
     * Every touch that reaches this layer is consumed, and only single taps produce a callback.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        gpuImageView = findViewById(R.id.image_content)
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)

        materialLayer = findViewById(R.id.material_layer_container)

        imageView = findViewById(R.id.image_show_content_gif)

        listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                applyBitmapWhenReady()
            }
        }

        // The listener stays registered, and runs on every layout pass, until applyBitmapWhenReady
        // finds a non-null bitmap.
        viewTreeObserver.addOnGlobalLayoutListener(listener)

        // Registering here makes ON_RESUME recompute the material rectangle in onStateChanged.
        if (context is LifecycleOwner) {
            Log.i(TAG, " add lifecycle ")
            (context as LifecycleOwner).lifecycle.addObserver(this)
        }
    }

    /**
     * When the image view has a width, the bitmap comes from getImageBmp; otherwise it falls back
     * to the GPU image's c() result. The layout listener is removed only after a non-null bitmap
     * has been applied, so a null result waits for the next layout pass.
     */
    fun applyBitmapWhenReady() {
        if (imageView.width > 0) {
            val curBitmap = getImageBmp()

            Log.i(TAG, " current drawable: $curBitmap   width: $width height: $height")

            curBitmap?.apply {
                confirmMaterialRect(this)
                viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
        } else {
            if (gpuImageView?.gpuImage != null && gpuImageView.getGPUImage().c() != null) {
                val curBitmap = gpuImageView.getGPUImage().c()
                curBitmap?.apply {
                    confirmMaterialRect(this)
                    viewTreeObserver.removeOnGlobalLayoutListener(listener)
                }
            }
        }
    }


    private fun getImageBmp(): Bitmap? {
        // Only a BitmapDrawable yields a bitmap, so any other drawable type in the visible image
        // view gives null and skips the rectangle update.
        return if (imageView.visibility == VISIBLE) {
            (imageView.getDrawable() as? BitmapDrawable)?.bitmap
        } else {
            gpuImageView.getGPUImage().c()
        }
    }

    fun getGPUImageView(): GPUImageView {
        return gpuImageView
    }

    fun setFilter(filterInfo: GPUImageFilter) {
        // Filters that are not FilterContext are ignored completely and never reach the GPU view.
        if (filterInfo is FilterContext) {
            val filterMaterial = filterInfo.getDynFilterInfo()?.getFilterMaterial()
            val needAddPlayer = filterMaterial?.getFilterType() == 1

            Log.i(TAG, " setFilter " + "${context is LifecycleOwner}dynamic $dynFilterManager need add: " + needAddPlayer)

            // Type 1 starts a dynamic player. Any other type, or a missing material, releases any
            // existing manager, unregisters it from the lifecycle and drops it.
            if (needAddPlayer) {
                applyFilterMaterial(filterMaterial!!)
            } else {
                dynFilterManager?.apply {
                    detachPlayView()

                    releasePlayer()

                    if (context is LifecycleOwner) {
                        Log.i(TAG, " remove lifecycle ")
                        (context as LifecycleOwner).lifecycle.removeObserver(this)
                    }
                }

                dynFilterManager = null
            }

            // The GPU filter is applied in both branches, after the dynamic player has been set up
            // or torn down.
            gpuImageView.setFilter(filterInfo)
        }
    }

    private fun applyFilterMaterial(material: FilterMaterial) {
        if (filterLayer == null) {
            filterLayer = FrameLayout(context)
            // The overlay is added once as the last child, so it sits above the other children at
            // match_parent size.
            addView(filterLayer, FrameLayout.LayoutParams(-1, -1))
        }

        //销毁上一次的，创建新的
        dynFilterManager?.apply {
            detachPlayView()
            releasePlayer()

            if (context is LifecycleOwner) {
                (context as LifecycleOwner).lifecycle.removeObserver(this)
            }
        }

        dynFilterManager = DynFilterManager(filterLayer!!)

        if (context is LifecycleOwner) {
            //内部监听自己的生命周期
            (context as LifecycleOwner).lifecycle.addObserver(dynFilterManager!!)
        }

        //播放当前文件
        if (gpuImageView.width > 0) {
            // An unmeasured GPU view defers playback to a posted FilterRunnable, which runs after
            // the pending layout.
            dynFilterManager!!.showFilter(material, gpuImageView.getGPUImage().c(), gpuImageView)
        } else {
            //等待布局完成后再播放
            post(FilterRunnable(this, dynFilterManager!!, material))
        }
    }

    fun getImageView(): WdImageView {
        return imageView
    }

    /**
     * 根据图片的宽高，计算imageview应该展示的宽高，才能完全展示
     * 1. 如果宽度填充了，计算高度
     * 2. 否则，高度填充，计算宽度即可
     */
    private fun confirmMaterialRect(bmp: Bitmap?) {
        bmp?.apply {
            val targetView = if (imageView.visibility == GONE) {
                //展示静图的情况下
                gpuImageView
            } else {
                imageView
            }
            // The rectangle from RectUtils is kept when the GPU view is hidden and is replaced
            // below when it is visible.
            val rect = RectUtils.computeImageRect(this, targetView)

            Log.i(TAG, "confirmMaterialLayerEditRect " + this + " rect: " + rect + "  bmp width: " + this.getWidth() + " " + this.getHeight())
            // Example: a 1000x500 bitmap (ratio 2.0) in a 1080x1920 layer (ratio 0.5625) fills the
            // width, giving a 1080x540 surface.
            val bmpRatio = this.getWidth().toFloat() / this.getHeight()

            val layerWidth = this@ImageEditLayer.width
            val layerHeight = this@ImageEditLayer.height
            val viewRatio = layerWidth.toFloat() / layerHeight

            //相当于检测图片宽度填充还是高度填充
            val surfaceWidth: Int
            val surfaceHeight: Int
            if (bmpRatio >= viewRatio) {
                surfaceHeight = (layerWidth / bmpRatio).toInt()
                surfaceWidth = layerWidth
            } else {
                surfaceWidth = (layerHeight * bmpRatio).toInt()
                surfaceHeight = layerHeight
            }
            val params = gpuImageView.layoutParams
            params.width = surfaceWidth
            params.height = surfaceHeight
            gpuImageView.layoutParams = params

            if (gpuImageView.visibility == VISIBLE) {
                // Continuing the example, the rectangle spans 0..1080 horizontally and
                // (1920-540)/2 = 690 to 1230 vertically, using integer division for the offset.
                rect.set(0f, ((layerHeight - surfaceHeight) / 2).toFloat(), surfaceWidth.toFloat(),
                    ((layerHeight - surfaceHeight) / 2 + surfaceHeight).toFloat())
            }

            materialLayer.setMaterialLayerEditRect(rect)
            Log.i(TAG, "confirmMaterialLayerEditRect rect>>>> : " + materialLayer.getEditorRect())
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Resuming recomputes the layout from whichever bitmap is current, in case the size or
        // source changed while paused.
        if (event == Lifecycle.Event.ON_RESUME) {
            val curBitmap = getImageBmp()

            curBitmap?.apply {
                confirmMaterialRect(this)
            }
        }
    }

    /**
     * 延迟播放动态滤镜
     */
    class FilterRunnable(
        private val layer: ImageEditLayer,
        private val manager: DynFilterManager,
        private val material: FilterMaterial
    ) : Runnable {

        override fun run() {
            // The reference check skips playback if the manager was replaced or cleared after this
            // runnable was posted, so stale material is never shown.
            if (layer.dynFilterManager !== manager) return
            manager.showFilter(material, layer.gpuImageView.getGPUImage().c(), layer.gpuImageView)
        }
    }
}
