/*
 * Hosts one PicTemplate child that shows a picture-template material, with a transparent 1×1
 * placeholder in place at construction and after reset. Callers bind an asset or material through
 * bindAsset, updateTemplate or applyTemplateInfo; these size the child from this view's width and
 * the material's cropRatio. When the material declares a segment, the user bitmap is segmented off
 * the main thread, and the result reaches the template through callbacks or PostToMainRunnable.
 * Filter, effect, intensity, event and image-view calls act only while there is exactly one
 * PicTemplate child. Lifecycle events clear the WdImageView on DESTROYED and re-render on RESUMED.
 */
package com.jalnelix.android.lib.media.image.ui.widget

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.facebook.drawee.drawable.ScalingUtils
import com.fenvolin.util.MediaFileCompatUtil
import com.jalnelix.android.lib.executor.VExecutorManager
import com.jalnelix.android.lib.media.base.CloudConfig2
import com.jalnelix.android.lib.media.base.util.AsyncRunner
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset
import com.jalnelix.android.lib.media.image.gpuimage.GPUImage
import com.jalnelix.android.lib.media.image.gpuimage.GPUImageView
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter
import com.jalnelix.android.lib.media.image.ui.pic_template.BitmapSegment
import com.jalnelix.android.lib.media.image.ui.pic_template.SegmentStyle
import com.jalnelix.android.lib.media.image.ui.widget.pic_template.PicTemplate
import com.jalnelix.android.lib.media.image.ui.widget.pic_template.UserPicLayerHolder
import com.jalnelix.android.lib.media.materialbox.model.ImageInfo
import com.jalnelix.android.lib.media.materialbox.model.ImageWindowLayout
import com.jalnelix.android.lib.media.materialbox.model.PicTemplateBackgroundInfo
import com.jalnelix.android.lib.media.materialbox.model.PicTemplateLayoutInfo
import com.jalnelix.android.lib.media.materialbox.model.PicTmpImageInfo
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial
import com.jalnelix.android.lib.media.materialbox.model.PositionF
import com.jalnelix.android.lib.media.materialbox.model.picturetemplate.PicTemplateSegment
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.LoadingDialogHelper
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.data.PicTemplateInfo
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder
import com.qualator.wdimage.imagelib.view.WdImageView
import java.io.File
import java.io.IOException
import melrelor.util.FileUtils

/**
 * 统一的图片显示包装器
 *
 * - 集中创建与管理 `PicTemplate`
 * - Lifecycle 适配：在 RESUMED 时触发渲染刷新，在 DESTROYED 时释放资源
 * - 对外方法：支持绑定 `EditPhotoAsset` 与切换过滤 `GPUImageFilter`
 */
class GPUImageViewWrapper3 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleEventObserver {
    /** 当前显示的位图 */
    var showingBmp: android.graphics.Bitmap? = null
    /** 占位素材对应的模板层 */
    var imageEditLayer: PicTemplate? = null
    /** 位图桥接，供外部模板与图像处理链路读取/写入缓存 */
    var bitmapBridge: BitmapBridge? = null
    // 用户图选择层持有者，分割结果会回写到这里
    var userPicSelectLayerHolder: UserPicLayerHolder? = null


    // 事件回调，会传给内部的 PicTemplate
    private var eventCallback = null as EventCallback?


    init {
        // The first template gets placeholder material whose effectId is -1, so the picTemplate
        // getter returns null until a real material replaces it. The image-view getters don't
        // check effectId, so the scale types below still reach this placeholder.
        val v = createTemplate().also { imageEditLayer = it }
        addView(v)
        // 初始化一个空素材用于渲染默认背景与默认图片（透明）
        v.setPicTemplateMaterial(createPlaceholderMaterial(1, 1))
        // 默认居中显示
        gpuImageView?.scaleType = GPUImage.ScaleType.CENTER_INSIDE
        wdImageView?.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)


        // getBitmap always returns the wrapper's showingBmp, while setBitmap and getCachedBitmap
        // only write and read the private cache. Storing a segmented result through setBitmap
        // therefore never changes what getBitmap returns.
        bitmapBridge = object : BitmapBridge {
            private var cachedBitmap: android.graphics.Bitmap? = null
            fun putCachedBitmap(b: android.graphics.Bitmap?) {
                cachedBitmap = b
            }
            fun takeCachedBitmap(): android.graphics.Bitmap? = cachedBitmap
            override fun getBitmap(): android.graphics.Bitmap? = showingBmp
            override fun setBitmap(bitmap: android.graphics.Bitmap?) {
                cachedBitmap = bitmap
            }
            override fun getCachedBitmap(): android.graphics.Bitmap? = cachedBitmap
        }

    }


    /**
     * Description: 绑定编辑资源。
     *
     * @param asset 编辑媒体资源，内部若为 `PicTemplateInfo` 则初始化模板
     */
    fun bindAsset(asset: EditPhotoAsset?) {
        // Returns silently when there is no asset, when the picture-template info isn't a
        // PicTemplateInfo, or when that info has no material. It then replaces every child with a
        // fresh template.
        if (asset == null) return
        val info = asset.editContext?.imageInfo?.pictureTemplateInfo as? PicTemplateInfo ?: return
        val material = info.material ?: return
        removeAllViews()
        // Layers are attached only when the info carries an imageLayoutInfo.
        initTemplate(null != info.imageLayoutInfo, material)

    }

    /**
     * Description: 根据素材初始化模板视图。
     *
     * @param autoAttach 为 true 时调用 attachLayers
     * @param material 图片模板素材
     */
    private fun initTemplate(autoAttach: Boolean, material: PictureTemplateMaterial) {
        // The material only sizes the new child here. It is not bound to it, and imageEditLayer
        // keeps pointing at its previous template.
        removeAllViews()
        val v = PicTemplate(context)

        // Before the first layout, width is 0, so the width from the layout params is used. The
        // child is containerWidth × position.w wide and that width ÷ cropRatio high. For example,
        // 1080 × 0.8 = 864 wide and 864 / 0.75 = 1152 high.
        val containerWidth = if (width > 0) width else layoutParams.width
        val widthFloat = containerWidth * (material.layoutInfo?.position?.w ?: 1f)
        val heightFloat = widthFloat / material.cropRatio

        android.util.Log.i(TAG, "initWithTemplate width: $widthFloat height: $heightFloat")
        val params = LayoutParams(widthFloat.toInt(), heightFloat.toInt())
        params.gravity = Gravity.CENTER
        addView(v, params)
        if (autoAttach) {
            v.attachLayers()
        }

        // Copies the callback stored by setEventConsumeCallback, so a callback registered before
        // this template existed still reaches it.
        v.mEventCallback = eventCallback
    }

    /**
     * Description: 更新模板视图，必要时重建子层。
     *
     * @param material 素材
     * @param force 强制重建
     */
    fun updateTemplate(material: PictureTemplateMaterial, force: Boolean = false) {
        // A rebuild is needed when there is no usable template (none, or only the placeholder) or
        // when the sub-template counts differ. A null imageTemplates list counts as no mismatch at
        // this step.
        var rebuild =
            picTemplate?.let {
                material.imageTemplates?.let { templates -> templates.size != it.picTemplateList?.size } ?: false
            } ?: true
        // Even when the counts match, the child is rebuilt if the new material drops templates the
        // current one still has, declares more than one template, or pairs imageInfo with at least
        // one template. Reuse is left for cases such as one existing and one new template with no
        // imageInfo, or zero templates on both sides.
        if (!rebuild) {
            val imageTemplates = picTemplate?.picTemplateList
            val templates = material.imageTemplates
            //为空但是内部还有模版 也需要重建模版
            rebuild = (templates == null && imageTemplates != null && imageTemplates.isNotEmpty())
            rebuild = rebuild || (templates != null && templates.size > 1)
            rebuild =
                rebuild || (material.imageInfo != null
                        && templates != null
                        && templates.size >= 1)
        }

        // The holder is cleared on both paths, before either path reinstalls its selector
        // callback.
        userPicSelectLayerHolder?.reset()


        val containerWidth = if (width > 0) width else layoutParams.width
        // force makes the rebuild path run even when the checks above allow reuse.
        if (!rebuild && !force) {
            val view = picTemplate
            if (view != null) {
                val widthFloat = containerWidth * (material.layoutInfo?.position?.w ?: 1f)
                val heightInt = (widthFloat / material.cropRatio).toInt()
                val params = LayoutParams(widthFloat.toInt(), heightInt)
                android.util.Log.i(TAG, " update template with: $widthFloat height: $heightInt ")
                params.gravity = Gravity.CENTER
                // The reused child only gets new layout params with the same width-and-cropRatio
                // sizing; its sub-layers stay in place.
                view.layoutParams = params

                // 事件绑定
                view.mEventCallback = eventCallback
                userPicSelectLayerHolder?.installSelectorCallback()
                bindMaterialBitmap(view, material, bitmapBridge)

            }
        } else {
            removeAllViews()
            val v = PicTemplate(context)

            val widthFloat = containerWidth * (material.layoutInfo?.position?.w ?: 1f)
            val heightFloat = widthFloat / material.cropRatio

            android.util.Log.i(TAG, " template with: $widthFloat height: $heightFloat ")
            val params = LayoutParams(widthFloat.toInt(), heightFloat.toInt())
            params.gravity = Gravity.CENTER
            v.layoutParams = params

            // 事件绑定
            v.mEventCallback = eventCallback
            // Only the rebuild path hands the holder to the new template, so split results are
            // written back into the same holder.
            v.userPicSelectLayerHolder = userPicSelectLayerHolder

            bindMaterialBitmap(v, material, bitmapBridge)

            // The !! throws on a material whose effectId is null. Only a negative effectId, as the
            // placeholder's -1 does, makes the new child the imageEditLayer.
            if (material.effectId!! < 0) {
                imageEditLayer = v
            }

            // The child is added after its bitmap has been bound, so it first appears with the
            // material already set.
            addView(v)
            userPicSelectLayerHolder?.installSelectorCallback()
        }
        // Logs null sizes when the child holds the placeholder, because picTemplate returns null
        // in that case.
        android.util.Log.i(
            TAG,
            " template with: ${picTemplate?.layoutParams?.width} height: ${picTemplate?.layoutParams?.height} "
        )

    }

    /**
     * 通过桥接的原始 bitmap 进行统一的分割流程，再回传到 PicTemplate
     */
    private fun bindMaterialBitmap(
        template: PicTemplate,
        material: PictureTemplateMaterial,
        bridge: BitmapBridge?,
    ) {
        // 1) 仅当模板声明 segment 时才走分割流程
        val segment = material.imageInfo?.image?.segment

        // Without a segment the material is bound directly, with no transform, and no loading
        // dialog is shown.
        if (null != segment) {
            // 2) 读取原始位图
            var current = bridge?.getBitmap()
            // When getBitmap gives nothing (showingBmp is null), the holder's next indexed bitmap
            // is used instead and is also stored back at its own index.
            if (current == null) {
                val pair = userPicSelectLayerHolder?.nextIndexedBitmap()
                if (pair?.bitmap != null) {
                    current = pair.bitmap
                    // 同步当前应用到对应序号
                    userPicSelectLayerHolder?.putBitmapAt(pair.index, pair.bitmap!!)
                }
            }
            // 3) 从 segment 生成 SegmentStyle（包含描边宽度与颜色）
            val segmentStyle = createSegmentStyle(segment)
            // The transformer is set on the template even when no source bitmap was found.
            val transformer = BitmapSegment(segmentStyle)

            // 4) 交给 PicTemplate 设置 Transform
            template.transform = transformer

            current?.let {
                template.setPicTemplateMaterial(material)

                // The callback closes the loading dialog on either outcome. A non-null result goes
                // to the bridge cache, replaces the source in the holder and becomes the user
                // bitmap. A null result falls back to the original bitmap.
                val submit = transformer.transformAsync(it) { bitmap ->
                    // 关闭加载框
                    LoadingDialogHelper.dismiss()
                    if (null != bitmap) {
                        bridge?.setBitmap(bitmap)
                        userPicSelectLayerHolder?.replaceBitmap(bitmap, it)
                        template.setUserBitmap(bitmap)
                    } else {
                        bridge?.setBitmap(it)
                        template.setUserBitmap(it)
                    }
                }
                // The loading dialog needs an Activity. With any other context, segmentation runs
                // without a dialog and can't be cancelled from it.
                if (context is Activity) {
                    // 加载框取消时终止分割，回退为原图
                    LoadingDialogHelper.show(context as Activity) {
                        // Cancelling stops the submitted task, if one was returned, and shows the
                        // unsegmented source bitmap.
                        submit?.cancel()
                        template.setUserBitmap(it)
                    }
                }

            } ?: run {
                // With no source bitmap at all, the material is bound with a null bitmap and no
                // segmentation starts.
                template.bindMaterial(material, current)
            }
        } else {
            // 未声明 segment：直接绑定素材与当前 bitmap
            template.transform = null
            template.bindMaterial(material, bridge?.getBitmap())
        }
    }

    /**
     * With a strokeWidthRatio of 0 or less, the style keeps its defaults and no stroke is set.
     */
    private fun createSegmentStyle(segment: PicTemplateSegment): SegmentStyle {
        val segmentStyle = SegmentStyle()
        if (segment.strokeWidthRatio > 0) {
            // The stroke scales with this wrapper's current width. A ratio of 0.01 on a 1080 px
            // wide view gives a 10 px stroke, and before layout the width is 0, which gives 0.
            val width = (segment.strokeWidthRatio * width).toInt()
            // A missing color defaults to white. Color.parseColor throws IllegalArgumentException
            // for a string it can't parse.
            val parseColor = segment.strokeColor?.let { it -> Color.parseColor(it) } ?: Color.WHITE
            segmentStyle.strokeWidth = width
            segmentStyle.strokeColor = parseColor
        }
        return segmentStyle
    }


    /**
     * 获取内部 `PicTemplate`。当素材为占位（effectId<0）则视为不可用。
     */
    val picTemplate: PicTemplate?
        get() {
            // Only the first child is checked. A PicTemplate with no material is still returned,
            // and a null effectId makes the !! below throw.
            val childAt = this.getChildAt(0)
            if (childAt is PicTemplate) {
                val picTemplateMaterial = childAt.material
                if (null != picTemplateMaterial) {
                    if (picTemplateMaterial.effectId!! < 0) {
                        return null
                    }
                }
                return childAt
            }
            return null
        }

    /**
     * Description: 判断元素是否属于内部模板，无模板时返回 false。
     */
    fun handleTouch(element: StickerElement): Boolean {
        // getChildAt returns null when there are no children, so this returns false instead of
        // throwing.
        val childAt = this.getChildAt(0)
        if (childAt is PicTemplate) {
            return childAt.containsElement(element)
        }
        return false
    }

    /**
     * Description: 应用 GPUImage 过滤器。
     *
     * @param filterInfo 过滤器类型
     */
    fun setFilter(filterInfo: GPUImageFilter) {
        // Like the other setters below, this does nothing unless the wrapper holds exactly one
        // child and that child is a PicTemplate. It also applies to the placeholder template.
        if (childCount == 1) {
            val childAt = getChildAt(0)
            if (childAt is PicTemplate) {
                childAt.setFilter(filterInfo)
            }
        }
    }

    /**
     * Description: 应用效果。
     *
     * @param effectInfo 效果类型
     */
    fun setEffect(effectInfo: GPUImageFilter) {
        if (childCount == 1) {
            val childAt = getChildAt(0)
            if (childAt is PicTemplate) {
                childAt.setEffect(effectInfo)
            }
        }
    }

    /**
     * Description: 更新强度
     *
     * @param ratio 强度
     */
    fun setRatio(ratio: Float) {
        if (childCount == 1) {
            val childAt = getChildAt(0)
            if (childAt is PicTemplate) {
                childAt.setIntensity3(ratio)
            }
        }
    }

    /**
     * 设置滤镜参数
     */
    fun setParam(key: String, progress: Float) {
        if (childCount == 1) {
            val childAt = getChildAt(0)
            if (childAt is PicTemplate) {
                childAt.setExtraLocationLevel2(key, progress)
            }
        }
    }

    /**
     * Description: 创建统一的图片展示视图。
     *
     * @return 创建的 `PicTemplate`
     */
    private fun createTemplate(): PicTemplate {
        return PicTemplate(context)
    }

    /**
     * Description: 注册事件消费回调。
     *
     * @param callback 事件回调
     */
    fun setEventConsumeCallback(callback: EventCallback) {
        // The callback is stored first, so templates created later by initTemplate or
        // updateTemplate also receive it.
        eventCallback = callback
        if (childCount == 1) {
            val childAt = getChildAt(0)
            if (childAt is PicTemplate) {
                childAt.mEventCallback = callback
            }
        }
    }

    /**
     * Builds the same state as construction: a fresh placeholder template with centered scale
     * types. The bitmap bridge and its cache are kept.
     */
    fun reset() {
        removeAllViews()
        val v = createTemplate().also { imageEditLayer = it }
        addView(v)
        // 初始化一个空素材用于渲染默认背景与默认图片（透明）
        v.setPicTemplateMaterial(createPlaceholderMaterial(1, 1))
        // 默认居中显示
        gpuImageView?.scaleType = GPUImage.ScaleType.CENTER_INSIDE
        wdImageView?.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
    }

    fun applyTemplateInfo(templateInfo: PicTemplateInfo) {
        // Does nothing while only the placeholder or no template is present.
        picTemplate?.let {
            val material = templateInfo.material
            if (material != null) {
                // The existing params object is changed in place: full wrapper width, and height =
                // width ÷ cropRatio. For example, 1080 / 1.5 = 720. position.w is ignored here.
                val layoutParams = it.layoutParams as LayoutParams


                layoutParams.width = width
                layoutParams.height = (width / material.cropRatio).toInt()
                layoutParams.gravity = Gravity.CENTER
            }
            val segment = material?.imageInfo?.image?.segment
            if (segment != null) {
                val createSegmentStyle = createSegmentStyle(segment)
                it.transform = BitmapSegment(createSegmentStyle)
                // The segment case decodes or re-segments on AsyncRunner, so the caller isn't
                // blocked by file decoding.
                AsyncRunner.execute(
                    SegmentDecodeTask(
                        it,
                        createSegmentStyle,
                        this,
                        templateInfo
                    )
                )
            } else {
                // The runnable is only queued, so when this runs on the main thread, the transform
                // is cleared before refreshImages and setUserBitmap execute.
                postToMain(it, templateInfo, bitmapBridge?.getBitmap())
                it.transform = null

            }

        }

    }

    private fun postToMain(
        bb: PicTemplate,
        templateInfo: PicTemplateInfo?,
        mainCand: android.graphics.Bitmap?
    ) {
        // Marshals the refresh to the main executor, because SegmentDecodeTask calls this from a
        // background thread.
        VExecutorManager.INSTANCE.main().execute(PostToMainRunnable(
            bb,
            templateInfo,
            mainCand
        ))
    }

    /**
     * Reaches the user layer's image view only through a single PicTemplate child, without the
     * effectId check, so it also works on the placeholder. The result is null while the layer is
     * absent.
     */
    private val wdImageView: WdImageView?
        get() {
            return if (childCount == 1) {
                val childAt = getChildAt(0)
                if (childAt is PicTemplate) {
                    childAt.userPicLayer?.wdImageView
                } else null
            } else null
        }

    private val gpuImageView: GPUImageView?
        get() {
            return if (childCount == 1) {
                val childAt = getChildAt(0)
                if (childAt is PicTemplate) {
                    childAt.userPicLayer?.gpuImageView
                } else null
            } else {
                null
            }
        }

    fun getMaterialContainer(): RuleLineElementContainerView? {
        return if (childCount == 1) {
            val childAt = getChildAt(0)
            if (childAt is PicTemplate) {
                childAt.materialLayer
            } else null
        } else {
            null
        }
    }

    /**
     * Returns a new empty RectF when there is no single PicTemplate child. Otherwise it returns
     * the material layer's own editorRect object.
     */
    fun getEditRectF(): RectF {
        return if (childCount == 1) {
            val childAt = getChildAt(0)
            if (childAt is PicTemplate) {
                childAt.materialLayer.editorRect
            } else RectF()
        } else RectF()
    }

    /**
     * 重新加载显示内容
     * */
    fun reload() {
        // Re-renders the GL view and refreshes the template's images. With the placeholder
        // showing, only the first step runs.
        gpuImageView?.requestRender()
        picTemplate?.refreshImages()
    }

    /**
     * 每个用户图都已填充
     * 递归检测根节点是否填充了用户图
     * */
    fun isUserPicFilled(): Boolean {
        val pictemplate = picTemplate
        // False while there is no usable template, even though no user pictures are then missing.
        return pictemplate?.let { isFilled(it) } ?: false
    }

    private fun isFilled(picTemplate: PicTemplate): Boolean {
        // A node without a user layer counts as filled, so only user layers lacking a new bitmap
        // make the result false.
        var filledUserPic = picTemplate.userPicLayer?.let {
            val filled = it.hasNewBitmap()
            android.util.Log.i("TAG", " >>>> filledUserPic result: $filled ")
            return@let filled
        } ?: true


        val nodes = picTemplate.picTemplateList
        nodes?.forEach {
            // The && short-circuits, so once a node reports false, later siblings aren't checked.
            // For example, a root without a layer and children reporting true then false gives
            // false.
            filledUserPic = filledUserPic && isFilled(it)
            android.util.Log.i("TAG", " filledUserPic result: $filledUserPic ")
        }
        return filledUserPic
    }

    /**
     * 是否有填充图
     * 递归检测根节点是否填充了用户图
     * */
    private fun hasFilledUserPic(pictemplate: PicTemplate?): Boolean {
        // A null template or a node without a user layer counts as not filled, which is the
        // opposite default from isFilled.
        var hasFilledUserPic = pictemplate?.let {
            return@let it.userPicLayer?.let {
                val b = it.hasNewBitmap()
                return@let b
            } ?: false
        } ?: false

        val nodes = pictemplate?.picTemplateList
        // The result is true if any node in the tree has a new bitmap. The elvis returns early
        // when the node has no child list.
        nodes?.forEach { hasFilledUserPic = hasFilledUserPic || hasFilledUserPic(it) }
            ?: return hasFilledUserPic
        return hasFilledUserPic
    }

    fun isOnlyEmptyUserPic(): Boolean {
        val pictemplate = picTemplate
        val b1 = hasFilledUserPic(pictemplate)
        val b2 = hasEmptyUserPic(pictemplate)
        // True only when no user layer anywhere has a new bitmap and at least one has a
        // placeholder. With no usable template, both checks are false, so the result is false.
        return !b1 && b2

    }

    private fun hasEmptyUserPic(pictemplate: PicTemplate?): Boolean {
        // Checks hasPlaceholder on each layer and ORs the results over the whole subtree, in the
        // same way as hasFilledUserPic.
        var hasEmptyUserPic = pictemplate?.userPicLayer?.hasPlaceholder() ?: false

        val nodes = pictemplate?.picTemplateList
        nodes?.forEach { hasEmptyUserPic = hasEmptyUserPic || hasEmptyUserPic(it) }
            ?: return hasEmptyUserPic
        return hasEmptyUserPic
    }

    /**
     * 加载图片
     *
     * @param imagePath 图片路径
     */
    fun loadImageUri(imagePath: String?) {
        // Throws NullPointerException when there is no single PicTemplate child with a
        // WdImageView, or when imagePath is null.
        val context = wdImageView!!.context
        val uri = MediaFileCompatUtil.Query.imageContentUri(context, imagePath!!)
        val builder = WdFetcherBuilder.newBuilderWithSource(uri)
        wdImageView!!.load(builder)
    }

    val baseBitmap: Bitmap?
        /**
         * Description: 获取底图位图（模板背景或预览底图）。
         *
         * @return 可用的底图位图或 null
         */
        get() {
            // Prefers the template background's loaded bitmap and otherwise falls back to
            // showingBmp, which is also used when only the placeholder is present.
            val loadedBitmap = picTemplate?.backgroundLayer?.getLoadedBitmap()
            return loadedBitmap ?: showingBmp
        }

    fun readBytes(path: String): ByteArray {
        return FileUtils.getByte(path)
    }

    @Throws(IOException::class)
    fun writeBytes(path: String, byteArray: ByteArray) {
        val file = File(path)
        // Replaces any existing content of the file and creates it if missing. An unwritable path
        // throws IOException.
        file.writeBytes(byteArray)
    }

    fun showBitmap(useHighestMemory: Boolean, targetBitmap: Bitmap?) {
        val gpuImageView = gpuImageView
        // When the cloud flag is off (it defaults to true), the GPU view is always used. When it
        // is on, the WdImageView is used only for non-highest-memory requests, and only when that
        // view exists.
        if (CloudConfig2.getBoolean("momeryConfig", true)) {
            if (!useHighestMemory && wdImageView != null) {
                // useHighestMemory 为 false 时用 WdImageView 显示，其余用 GPUImageView 显示
                gpuImageView?.visibility = INVISIBLE
                if (wdImageView?.visibility != VISIBLE) {
                    wdImageView?.visibility = VISIBLE //显示wdimage
                }
                wdImageView!!.setImageBitmap(targetBitmap)
            } else {
                if (gpuImageView?.visibility != VISIBLE) {
                    gpuImageView?.visibility = VISIBLE
                }
                gpuImageView?.setImage2(targetBitmap, false)
            }
        } else {
            if (gpuImageView?.visibility != VISIBLE) {
                gpuImageView?.visibility = VISIBLE
            }
            gpuImageView?.setImage2(targetBitmap, false)
        }
    }

    /**
     * Events arrive only after this wrapper has been added as an observer to a lifecycle; nothing
     * here registers it. Other states are logged and ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        android.util.Log.i("GPUImageViewWrapper3", " onStateChanged: ${event.targetState}")
        if (event.targetState == Lifecycle.State.DESTROYED) {
            wdImageView?.clear()
        } else if (event.targetState == Lifecycle.State.RESUMED) {
            reload()
            android.util.Log.i("GPUImageViewWrapper3", " states invoked")
        }
    }

    /**
     * Description: 后台解码分割图并回填到模板，解码失败时对桥接位图重新分割。
     *
     * @param bb 已绑定素材的 `PicTemplate`
     * @param style 分割样式（描边）
     * @param wrapper 当前包装器实例
     * @param templateInfo 模板信息
     */
    private class SegmentDecodeTask(
        val bb: PicTemplate,
        val style: SegmentStyle,
        private val wrapper: GPUImageViewWrapper3,
        private val templateInfo: PicTemplateInfo?
    ) : Runnable {
        override fun run() {
            // Runs on AsyncRunner. decodeFile returns null when the stored segment image can't be
            // decoded, which starts re-segmentation of the bridge bitmap.
            val mainCand: Bitmap? = BitmapFactory.decodeFile(templateInfo?.segmentBitmapPath)

            if (null != mainCand) {
                // The decoded bitmap only goes into the bridge cache; getBitmap still returns
                // showingBmp afterwards.
                wrapper.bitmapBridge?.setBitmap(mainCand)
                wrapper.postToMain(
                    bb,
                    templateInfo,
                    mainCand
                )
            } else {
                // 解码失败时对桥接位图重新分割
                wrapper.bitmapBridge?.let {
                    // When showingBmp is null, nothing is posted and the template is left without
                    // a refresh.
                    it.getBitmap()?.let{bitmap->
                        val submit = BitmapSegment(style)
                        val cropTaskRef = submit.transformAsync(bitmap) { newBm ->
                            LoadingDialogHelper.dismiss()
                            // Both outcomes end in postToMain. The segmented bitmap is posted on
                            // success, and the bridge's original bitmap otherwise.
                            if (newBm != null) {
                                wrapper.bitmapBridge?.setBitmap(newBm)
                                wrapper.postToMain(
                                    bb,
                                    templateInfo,
                                    newBm
                                )
                            } else {
                                wrapper.postToMain(
                                    bb,
                                    templateInfo,
                                    wrapper.bitmapBridge?.getBitmap()
                                )
                            }
                        }
                        // Cancelling the dialog stops the segmentation and posts the unsegmented
                        // bitmap. The dialog is only offered for an Activity context.
                        if (wrapper.context is Activity) {
                            // 加载框取消时终止分割，回退为桥接位图
                            LoadingDialogHelper.show(wrapper.context as Activity) {
                                cropTaskRef?.cancel()
                                wrapper.postToMain(
                                    bb,
                                    templateInfo,
                                    wrapper.bitmapBridge?.getBitmap()
                                )
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * Description: 在主线程刷新模板并回填用户图。
     *
     * @param bb 已绑定素材的 `PicTemplate`
     * @param templateInfo 模板信息
     * @param mainCand 回填的用户图
     */
    private class PostToMainRunnable(
        val bb: PicTemplate,
        val templateInfo: PicTemplateInfo?,
        val mainCand: android.graphics.Bitmap?
    ) : Runnable {
        override fun run() {
            // Images are refreshed before the user bitmap is applied. A null bitmap leaves the
            // current user image in place after the refresh.
            bb.refreshImages()
            if (null != mainCand) {
                //等于回填 设置用户图
                bb.setUserBitmap(mainCand)
            }
        }
    }

    /**
     * 位桥
     * */
    interface BitmapBridge {
        /**
         * getBitmap gives the source picture for segmentation, and setBitmap stores processed
         * results, which getCachedBitmap reads back.
         */
        fun getBitmap(): android.graphics.Bitmap?
        fun setBitmap(bitmap: android.graphics.Bitmap?)

        fun getCachedBitmap(): android.graphics.Bitmap?
    }


    /**
     * 交互等需要回调eventCallback的可以用这个
     * */
    interface EventCallback {
        /**
         * Passed to every PicTemplate through mEventCallback.
         */
        fun onReset()
        fun onIntercept(event: MotionEvent?): Boolean
        fun onEvent(event: MotionEvent?)

    }

    companion object {
        const val TAG = "GPUImageViewWrapper3"

        /**
         * Description: 创建空素材，用于初始化与重置渲染状态。
         *
         * @param width 目标宽度
         * @param height 目标高度
         * @param scaleRatio 模板缩放比例
         */
        fun createPlaceholderMaterial(width: Int, height: Int, scaleRatio: Float = 1f): PictureTemplateMaterial {
            // The effectId of -1 marks this material as a placeholder, so picTemplate hides it and
            // updateTemplate treats it as replaceable.
            val v = PictureTemplateMaterial()
            v.title = "test"
            v.effectId = -1
            // The width-to-height ratio becomes both the window and material cropRatio. (1, 1)
            // gives 1, and a height of 0 gives an infinite or NaN float rather than an exception.
            val ratio = width.toFloat() / height.toFloat()
            val pic = PicTmpImageInfo()
            val img = ImageInfo()
            img.isNeedCrop = false
            img.isMovable = false
            img.isScaleable = false
            img.isRotatable = false
            img.cropRatio = -1f
            val windowLayout = ImageWindowLayout()
            windowLayout.cropRatio = ratio
            val l = PicTemplateLayoutInfo()
            val position = PositionF()
            position.x = 0f
            position.y = 0f
            position.w = 1f
            l.position = position
            windowLayout.layoutInfo = l
            pic.image = img
            pic.windowLayout = windowLayout
            val backgroundInfo = PicTemplateBackgroundInfo()
            // A fully transparent ARGB color, so the placeholder draws no visible background.
            backgroundInfo.color = "#00000000"
            val materialLayoutInfo = PicTemplateLayoutInfo()
            val s = PositionF()
            // scaleRatio becomes the material position width, which the sizing code multiplies by
            // the container width. The default of 1 fills it.
            s.w = scaleRatio
            s.x = 0f
            s.y = 0f
            materialLayoutInfo.position = s
            materialLayoutInfo.isMovable = false
            v.imageInfo = pic
            v.layoutInfo = materialLayoutInfo
            v.backgroundInfo = backgroundInfo
            v.cropRatio = ratio
            return v
        }
    }
}
