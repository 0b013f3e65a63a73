/*
 * Builds a picture template as a stack of views in a FrameLayout: a background layer, an optional
 * user photo layer drawn through a GPU image view, nested PicTemplate children placed by
 * fractional layout info, an optional frame for dynamic filter playback, and a sticker container
 * for pasters and caption bubbles. A template is filled from a PictureTemplateMaterial through
 * bindMaterial or setPicTemplateMaterial, or from a saved PicTemplateInfo through
 * bindTemplateInfo. getPicTemplateInfoList walks the children recursively to produce that saved
 * form again. Filter, effect and intensity calls go to the user layer when one exists, and
 * otherwise recurse into the children. Child sizes and margins are computed from this template's
 * layoutParams, so those must hold final pixel sizes before binding.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import com.jalnelix.android.lib.media.base.IFilterContext
import com.jalnelix.android.lib.media.image.data.BubbleList
import com.jalnelix.android.lib.media.image.data.FilterContext
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter
import com.jalnelix.android.lib.media.image.gpuimage.filter.core.ImageFilterEngine
import com.jalnelix.android.lib.media.image.gpuimage.filter.internal.GPUImageLookupFilter
import com.jalnelix.android.lib.media.image.ui.DynFilterManager
import com.jalnelix.android.lib.media.image.ui.pic_template.CacheKeyProvider
import com.jalnelix.android.lib.media.image.ui.widget.GPUImageViewWrapper3
import com.jalnelix.android.lib.media.imagebox.R
import com.jalnelix.android.lib.media.materialbox.effect.paster.TCPasterViewInfo
import com.jalnelix.android.lib.media.materialbox.model.FilterBizMaterialList
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial
import com.jalnelix.android.lib.media.materialbox.model.Material
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial
import com.jalnelix.android.lib.media.materialbox.model.PicTemplateBubbleMaterial
import com.jalnelix.android.lib.media.materialbox.model.PicTemplatePasterMaterial
import com.jalnelix.android.lib.media.materialbox.model.PicTmpImageInfo
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial
import com.jalnelix.android.lib.media.materialbox.model.PositionF
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView
import com.jalnelix.android.lib.media.ugckit.sticker.ElementContainerView
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement
import com.jalnelix.android.lib.media.ugckit.utils.BubbleViewFactory
import com.jalnelix.android.lib.media.ugckit.utils.PasterViewFactory
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewInfo
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewParams
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.data.PicTemplateInfo
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.data.TemplateImageLayoutInfo
import java.util.ArrayList
import java.util.HashMap
import java.util.TreeSet
import melrelor.bitmap2.RectUtils
import melrelor.imagefilter.ElementAssetApplier
import melrelor.overlay.BaseStickerElement
import melrelor.overlay.FontBubbleSticker

/**
 * 支持多层图片模板
 */
class PicTemplate
/**
 * The overloads let the view be built from code with only a context, or inflated from XML with
 * attributes.
 */
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :

    FrameLayout(context, attrs, defStyleAttr),
   Loadable{

      // Added first in init, so it sits under every later child. setBackgroundInfo sizes it to
      // this template's layoutParams.
      val backgroundLayer = BackgroundLayer(context)


    // Created by createUserLayer, either from attachLayers or lazily when a material carries an
    // image. It stays null for templates that hold only children or stickers, and then filter
    // calls recurse into picTemplateList instead.
    var userPicLayer: UserPicLayer? = null
        private set

    // Handed to the user layer and to each child template created during binding, so it must be
    // set before binding.
    var mEventCallback: GPUImageViewWrapper3.EventCallback? = null

    // The material this template was last bound to. buildTemplateInfo stores it, and placeElement
    // does nothing while it is null.
    var material: PictureTemplateMaterial? = null
        private set


    // Sticker container for pasters and caption bubbles. attachLayers and ensureMaterialLayer add
    // it after the photo and child templates, so it is drawn above them. Several methods cast it
    // to DecorationElementContainerView.
    var materialLayer: RuleLineElementContainerView =
        RuleLineElementContainerView(context)

    // Maps each source object (paster, caption or bubble info) to the element created for it.
    // containsElement searches its values.
    private val elementMap = HashMap<Material, StickerElement>()

    // Shared with children and with the user layer. It supplies a bitmap when none is passed, and
    // its layer is hidden when a sticker is clicked.
    var userPicSelectLayerHolder: UserPicLayerHolder? = null


    // Nested templates in the order they were added. Refresh, filter, snapshot and isLoaded calls
    // recurse through this list.
    val picTemplateList = ArrayList<PicTemplate>()

    // Set by sticker edits and by filter, effect or intensity changes, and reported by isLoaded.
    private var needsRefresh: Boolean = false

    // When set, it is passed to the user layer cast to CacheKeyProvider<FrameLayout, Loadable>,
    // and bindUserLayerBitmap skips its bookkeeping with the holder.
    var transform: CacheKeyProvider<*, *>? = null

    // Full-size frame that hosts dynamic filter playback. It is created on first need and kept,
    // and bindTemplateInfo inserts child templates below it.
    private var filterLayout:FrameLayout? = null

    // Each replacement first detaches and releases the previous manager and removes it as a
    // lifecycle observer, so only one is live at a time.
    private var dynFilterManager:DynFilterManager? = null

    init {
        backgroundLayer.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(backgroundLayer)

//初始化完成后，设置素材布局
        materialLayer?.apply {
            // Adding, removing or changing an element marks the template for refresh. A click
            // hides the layer of userPicSelectLayerHolder.
            callback = (object : ElementContainerView.SimpleCallback() {
                override fun onElementAdded(element: StickerElement) {
                    super.onElementAdded(element)
                    needsRefresh = true
                }

                override fun onElementRemoved(element: StickerElement) {
                    super.onElementRemoved(element)
                    needsRefresh = true
                }

                override fun onElementClicked(element: StickerElement) {
                    super.onElementClicked(element)
                    userPicSelectLayerHolder?.hideLayer()
                }

                override fun onElementChanged(element: StickerElement) {
                    super.onElementChanged(element)
                    needsRefresh = true
                }

            })
        }

    }

    // Builds the default stack for a template restored from saved info. It inflates a new user
    // layer and, if the sticker container is not attached yet, adds it full-size on top.
    // bindTemplateInfo calls this on a child before binding, so the child has a user layer to
    // restore into.
    fun attachLayers() {
        createUserLayer()
        // createUserLayer does not copy the callback, so it is set here.
        userPicLayer?.mEventCallback = mEventCallback

        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        if (materialLayer.parent == null) {
            addView(materialLayer, lp)
        }
    }

    // Requests a GPU render of this template's photo, then recurses through every nested template.
    fun refreshImages() {
        userPicLayer?.gpuImageView?.requestRender()
        picTemplateList?.forEach {
            it.refreshImages()
        }
    }


    // Binds a material together with a photo, in this order: background, photo, children,
    // stickers. The photo comes from userBitmap, else the holder, else the material's own image.
    // Each child recursively binds the same userBitmap.
    fun bindMaterial(material: PictureTemplateMaterial, userBitmap: Bitmap?) {
        this.material = material
        setBackgroundInfo(material)
        // The photo is bound only when the material's image info has an image.
        material.imageInfo?.image?.let {
            bindImageInfo(material.imageInfo!!, userBitmap)
        }

        material.imageTemplates?.let {
            if (material.imageTemplates.isNullOrEmpty().not()) {
                // Children are added in ascending layer order, so higher layers are drawn above
                // lower ones.
                sortByLayer(material.imageTemplates)
                material.imageTemplates.forEach {
                    it.layoutInfo.run {
                        val template = PicTemplate(context)

                        // Child width is a fraction of this template's width, and height follows
                        // cropRatio. With width 1080, position.w 0.5 and cropRatio 1.5, the child
                        // is 540 by 360.
                        val width = (position.w * layoutParams.width).toInt()
                        val height = (width / (it.cropRatio)).toInt()
                        Log.i(TAG, " width: $width height: $height")
                        val layoutParams = FrameLayout.LayoutParams(width, height)
                        // Margins are fractions of this template's size. For example, position.x
                        // 0.1 of width 1080 gives a left margin of 108.
                        layoutParams.leftMargin = (position.x * this@PicTemplate.layoutParams.width).toInt()
                        layoutParams.topMargin = (position.y * this@PicTemplate.layoutParams.height).toInt()
                        addView(template, layoutParams)
                        template.mEventCallback = mEventCallback
                        // The holder must be set before the child binds, so that the child's
                        // createUserLayer picks it up.
                        template.userPicSelectLayerHolder = userPicSelectLayerHolder
                        Log.i(TAG, " template angle: $angle")
                        // View rotation pivots at the child's center by default.
                        if (angle != 0) {
                            template.rotation = angle.toFloat()
                        }
                        template.bindMaterial(it, userBitmap)
                        picTemplateList.add(template)
                    }
                }
            }
        }

        // The sticker container and its editor rect cover this template's full size, so
        // placeElement and the container share one coordinate space.
        ensureMaterialLayer()
        materialLayer?.editorRect =
            (RectF(0f, 0f, layoutParams.width.toFloat(), layoutParams.height.toFloat()))
        Log.i(TAG, " cur material edit rect: ${materialLayer?.editorRect}")


        // setMaterials hides the container while it adds stickers layer by layer.
        if ((material.captions != null || material.pasters != null)) {
            setMaterials(material.captions, material.pasters)
        }

    }

    // Rebinds only when the current material has an image. A null userPic lets bindImageInfo fall
    // back to the holder or to the material's image.
    fun setUserBitmap(userPic: Bitmap?) {
        if (material?.imageInfo?.image != null) {
            bindImageInfo(material?.imageInfo!!, userPic)
        }
    }

    // Same layout pass as bindMaterial, but no photo is bound. A user layer is only created for an
    // image slot, and children are set up recursively with setPicTemplateMaterial.
    fun setPicTemplateMaterial(material: PictureTemplateMaterial) {
        this.material = material
        setBackgroundInfo(material)
        material.imageInfo?.let {
            if (material.imageInfo?.image != null) {
                // An existing user layer is kept as it is, along with its bitmap.
                if (userPicLayer == null) {
                    createUserLayer()

                }
            }
        }


        material.imageTemplates?.let {
            if (!material.imageTemplates.isNullOrEmpty()) {
                sortByLayer(material.imageTemplates)
                material.imageTemplates.forEach {
                    it.layoutInfo.run {
                        val template = PicTemplate(context)

                        val width = (position.w * layoutParams.width).toInt()
                        val height = (width / (it.cropRatio)).toInt()
                        Log.i(TAG, " width: $width height: $height")
                        val layoutParams = FrameLayout.LayoutParams(width, height)
                        layoutParams.leftMargin = (position.x * this@PicTemplate.layoutParams.width).toInt()
                        layoutParams.topMargin = (position.y * this@PicTemplate.layoutParams.height).toInt()
                        addView(template, layoutParams)
                        template.mEventCallback = mEventCallback
                        template.userPicSelectLayerHolder = userPicSelectLayerHolder
                        Log.i(TAG, " template angle: $angle")
                        if (angle != 0) {
                            template.rotation = angle.toFloat()
                        }
                        template.setPicTemplateMaterial(it)
                        picTemplateList.add(template)
                    }
                }
            }
        }



        ensureMaterialLayer()
        // The editor rect is set only for positive sizes. Layout constants such as MATCH_PARENT or
        // WRAP_CONTENT are negative, so with them the previous rect stays.
        if (layoutParams.width > 0 &&
            layoutParams.height > 0) {
            materialLayer?.editorRect =
                (RectF(0f, 0f, layoutParams.width.toFloat(), layoutParams.height.toFloat()))
        }
        if (material.captions != null || material.pasters != null) {
            setMaterials(material.captions, material.pasters)
        }

    }

    // Sorts in place by ascending layer with a stable sort, so layers 3,1,2 and 3,2,1 both become
    // 1,2,3. Lists of zero or one entry are left untouched.
    private fun sortByLayer(list: MutableList<PictureTemplateMaterial>) {
        if (list.size <= 1) return

        // Entries whose layoutInfo is null are gathered by comparing each entry with the next,
        // then removed, because sortBy reads layoutInfo.layer.
        val templateList = mutableListOf<PictureTemplateMaterial>()

        val size = list.size
        if (size > 0) {
            var i = 0
            while (i < size + 0) {
                val nextIndex = i + 1
                if (nextIndex > size - 1) {
                    break
                }

                val material1 = list[i]
                val material2 = list[nextIndex]

                if (material1.layoutInfo == null) {
                    templateList.add(material1)
                } else if (material2.layoutInfo == null) {
                    templateList.add(material2)
                }

                i = nextIndex
            }
        }

        if (templateList.size > 0) {
            templateList.forEach {
                list.remove(it)
            }
        }
        list.sortBy { it.layoutInfo.layer }

    }

    // Restores a template from a saved PicTemplateInfo, the form that buildTemplateInfo produces.
    // It restores the background, user photo and edit info, filter and effect, nested templates,
    // and finally the saved pasters and bubbles. Photo state is restored only if a user layer
    // already exists, which attachLayers provides for children.
    fun bindTemplateInfo(templateInfo: PicTemplateInfo, userBitmap: Bitmap?) {
        material = templateInfo.material
        material?.let {
            backgroundLayer.setBackgroundInfo(it.backgroundInfo)
        }
        templateInfo.imageLayoutInfo?.let { it ->
            userPicLayer?.let { userPicLayer ->
                userPicLayer?.mEventCallback = mEventCallback
                userPicLayer.setUserPicBitmap(userBitmap)
                userPicLayer.setEditInfo(it)
            }
            // Only FilterContext values are rebuilt into a GPU filter. The engine may return null,
            // and then the layer's filter is left unchanged.
            templateInfo.filterInfo?.let {
                if (it is FilterContext) {
                    val filter = ImageFilterEngine.getInstance().createFilterFromContext(context, it)
                    filter?.let {
                        userPicLayer?.setFilter(it)
                    }
                }
            }
            templateInfo.fxEffect?.let {
                if (it is FilterContext) {
                    val filter = ImageFilterEngine.getInstance().createFilterFromContext(context, it)
                    filter?.let {
                        userPicLayer?.setEffect(it)
                    }
                }
            }
        }
        templateInfo.templateInfoList?.forEach {
            val template = PicTemplate(context)

            // Width, like the margins below, uses layoutParams. The !! calls throw if material,
            // layoutInfo, position or cropRatio is missing.
            val width = (it.material?.layoutInfo?.position?.w!! * this@PicTemplate.layoutParams.width).toInt()
            val height = (width / (it.material?.cropRatio!!)).toInt()
            val layoutParams = FrameLayout.LayoutParams(width, height)
            it.material?.layoutInfo?.let {
                layoutParams.leftMargin = (it.position.x * this.layoutParams.width).toInt()
                layoutParams.topMargin = (it.position.y * this.layoutParams.height).toInt()
            }
            // Inserting at the filter frame's index places the child beneath that overlay. An
            // index of -1 appends it.
            val index = if (filterLayout != null) indexOfChild(filterLayout) else -1
            addView(template, index, layoutParams)
            template.mEventCallback = mEventCallback

            if (it.imageLayoutInfo is TemplateImageLayoutInfo) {
                template.attachLayers()
            }
            it.material?.layoutInfo?.let {
                if (it.angle != 0) {
                    template.rotation = it.angle.toFloat()
                }
            }
            template.bindTemplateInfo(it, userBitmap)
            picTemplateList.add(template)
        }

        // The container is sized before the saved bubbles and then pasters are restored. Each
        // element keeps its saved layer value.
        if (templateInfo.pasters != null || templateInfo.bubbles != null) {
            ensureMaterialLayer()
            materialLayer?.editorRect =
                (RectF(0f, 0f, layoutParams.width.toFloat(), layoutParams.height.toFloat()))
            addBubbles(templateInfo)
            addPasters(templateInfo)
        }

    }

    // Snapshots one template recursively. It records the material, photo layout, stickers
    // collected from the container, filter and effect when they are FilterContext instances, and
    // the same snapshot for each nested template. bindTemplateInfo reads this structure back.
    private fun buildTemplateInfo(template: PicTemplate): PicTemplateInfo {
        val templateInfo = PicTemplateInfo()
        templateInfo.material = template.material

        templateInfo.imageLayoutInfo = template.userPicLayer?.templateImageLayoutInfo
        Log.i(TAG, " image layout info: ${templateInfo.imageLayoutInfo} ")
        templateInfo.pasters = ElementAssetApplier.collectPasters(template.materialLayer)
        templateInfo.bubbles = ElementAssetApplier.collectBubbles(template.materialLayer)

        template.userPicLayer?.gpuImageView?.filter?.let {
            if (it is FilterContext) {
                templateInfo.filterInfo = it as IFilterContext;
            }
        }
        template.userPicLayer?.gpuImageView?.effect?.let {
            if (it is FilterContext) {
                templateInfo.fxEffect = it as IFilterContext;
            }
        }
        if (template.picTemplateList.isNotEmpty()) {
            for (item in template.picTemplateList) {
                val itemTemplate = buildTemplateInfo(item)
                // The !! throws if a new PicTemplateInfo has a null templateInfoList.
                templateInfo.templateInfoList!!.add(itemTemplate)
            }
        }
        return templateInfo
    }


    // Returns one snapshot per direct child. This template's own photo and stickers are left out;
    // only the children and their descendants are captured.
    fun getPicTemplateInfoList() : ArrayList<PicTemplateInfo>{
        var templateInfoList = ArrayList<PicTemplateInfo>()
        picTemplateList.forEach {
            var templateInfo = buildTemplateInfo(it)
            templateInfoList.add(templateInfo)
        }
        return templateInfoList
    }


    // Connects the user layer to an image slot. The bitmap comes from userBitmap, else the
    // holder's next bitmap, else bindImage loads the material's image. The filter is then chosen
    // from the image info, and the dynamic filter overlay is decided on a later main-thread
    // message.
    private fun bindImageInfo(imageInfo: PicTmpImageInfo, userBitmap: Bitmap?) {
        if (userPicLayer == null) {
            createUserLayer()
        }
        userPicLayer?.let { userPicLayer ->
            transform?.let {
                userPicLayer.transform = it as CacheKeyProvider<FrameLayout, Loadable>
            }
            userPicLayer.mEventCallback = mEventCallback
            Log.i(TAG, " current image info ${userPicSelectLayerHolder}")
            var userBitmap = if (userBitmap != null) {
                userBitmap
            } else {

                userPicSelectLayerHolder?.nextBitmap()
            }

            // Runs before the fallback load, so the holder is updated only with a bitmap from the
            // caller or from the holder itself.
            bindUserLayerBitmap(userPicLayer, userBitmap)
            if (userBitmap == null) {
                try {
                    if (parent is ViewGroup) {
                        val parent = parent as ViewGroup
                        // The flag is true when this template is the first child of a
                        // GPUImageViewWrapper3 parent, or the second child of any other parent.
                        // Any exception while loading is printed, and the bitmap stays null.
                        userBitmap = userPicLayer.bindImage(
                            imageInfo,
                            if (parent is GPUImageViewWrapper3) {
                                parent.getChildAt(0) == this
                            } else parent.getChildAt(1) == this
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            userPicLayer.setUserPicBitmap(userBitmap)

            userPicLayer.setImageInfo(imageInfo)

            // A layer that already has a filter, when the image has none, is reset to the origin
            // filter material. An image filter replaces the current one. With neither, the current
            // filter stays.
            if (userPicLayer.gpuImageView?.filter != null && imageInfo.image.filter == null) {
                //没有滤镜的直接用原图滤镜
                val filter = FilterBizMaterialList.getOriginFilterMaterial()
                userPicLayer.setFilter(FilterFactory.createFilter(context, filter, -1, true))
            } else if (imageInfo.image != null && imageInfo.image.filter != null) {
                val filter = imageInfo.image.filter
                val gpuFilter = FilterFactory.createFilter(context, filter, -1, true)

                userPicLayer.setFilter(gpuFilter)

                // Posted so the check runs later on the main thread. A filter material of
                // filterType 1 starts a DynFilterManager playback fed with the background's loaded
                // bitmap. Any other filter tears down an existing manager.
                post{
                    if (gpuFilter is FilterContext){
                        var materialInfo = gpuFilter.dynFilterInfo ?.filterMaterial;
                        var showDynStickerView = materialInfo != null && materialInfo.filterType == 1 &&
                                backgroundLayer != null
                        if (showDynStickerView){
                            if (this.filterLayout == null){
                                this.filterLayout = FrameLayout(
                                    context
                                )
                                val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                                addView(filterLayout, lp)
                            }

                            dynFilterManager?.apply {
                                detachPlayView()
                                releasePlayer()

                                if (context is LifecycleOwner) {
                                    (context as LifecycleOwner).lifecycle.removeObserver(this)
                                }
                            }
                            dynFilterManager = DynFilterManager(filterLayout!!)

                            dynFilterManager?.apply {
                                if (context is LifecycleOwner) {
                                    (context as LifecycleOwner).lifecycle.addObserver(this)
                                }
                                showFilter(
                                    materialInfo!!,
                                    backgroundLayer.getLoadedBitmap(),
                                    this@PicTemplate,
                                )

                            }
                        }else{
                            dynFilterManager?.apply {
                                detachPlayView()
                                releasePlayer()

                                if (context is LifecycleOwner) {
                                    (context as LifecycleOwner).lifecycle.removeObserver(this)
                                }
                            }

                            dynFilterManager = null
                        }

                    }

                }
            }

        }
    }

    // Without a transform, this finds the holder's entry for the bitmap currently on the user
    // layer and passes it to putBitmap with userBitmap. Nothing happens if the layer has no bitmap
    // yet or userBitmap is null.
    private fun bindUserLayerBitmap(userPicLayer: UserPicLayer, userBitmap: Bitmap?) {
        if (transform == null) {
            val bitmap = userPicLayer.getUserPicBitmap()
            if (bitmap != null) {
                val currentBitmapItem = userPicSelectLayerHolder?.findBitmap(bitmap)
                if (userBitmap != null) {
                    userPicSelectLayerHolder?.putBitmap(
                        currentBitmapItem,
                        userBitmap
                    )
                }
            }
        }
    }

    // Inflates a new user layer from pic_template_user_layer and appends it full-size, above the
    // background. The layout root must be a UserPicLayer or the cast throws. When a holder is
    // present, the layer gets it and addUserPicLayer is made visible.
    private fun createUserLayer() {
        userPicLayer =
            LayoutInflater.from(context)
                .inflate(R.layout.pic_template_user_layer, null, false) as UserPicLayer
        userPicSelectLayerHolder?.let {
            userPicLayer?.userPicLayerHolder = it
            userPicLayer?.addUserPicLayer?.visibility = View.VISIBLE
        }

        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(userPicLayer, lp)
    }

    // Adds the sticker container at this template's pixel size, or resizes it if already attached.
    // A newly added container goes on top of the current children.
    private fun ensureMaterialLayer() {
        if (materialLayer?.parent == null) {
            val lp = FrameLayout.LayoutParams(layoutParams.width, layoutParams.height)
            addView(materialLayer, lp)
        } else {
            materialLayer.layoutParams.let {
                it.width = layoutParams.width
                it.height = layoutParams.height
            }
        }
        materialLayer?.needAutoUnSelect = (false)
        materialLayer?.enableTouch = (true)
    }

    // Restores saved pasters. Each TCPasterViewInfo with a tcPasterInfo is rebuilt with its saved
    // position, scale, rotation, edit rect, layer and movability. It is then added to the
    // container and recorded in elementMap under its tcPasterInfo.
    private fun addPasters(templateInfo: PicTemplateInfo?) {
        templateInfo?.pasters?.let {
            it?.pasters?.forEach {
                if (it is TCPasterViewInfo) {
                    var pasterInfo = it
                    pasterInfo.tcPasterInfo?.let {
                        var stickerElement = PasterViewFactory.restoreSticker(context, it, pasterInfo, false)
                        stickerElement?.let {
                            it.posX = pasterInfo.movex;
                            it.posY = pasterInfo.movey;
                            it.scale = pasterInfo.imageScale
                            it.rotation = pasterInfo.rotate
                            it.editRect = pasterInfo.editRect
                            it.layer = pasterInfo.layerInfo.layer
                            it.isMovable = pasterInfo.isMovable
                            materialLayer.addElement(it)
                            materialLayer.refresh()
                            it.bindView()
                            // The paster info becomes the view tag. The !! throws if bindView left
                            // no showing view.
                            it.showingView!!.tag  = pasterInfo.tcPasterInfo
                            elementMap?.set(pasterInfo.tcPasterInfo, it)
                        }

                    }
                }
            }
        }
    }

    // Restores saved caption bubbles from a BubbleList. Any other type of bubbles value yields
    // nothing.
    private fun addBubbles(templateInfo: PicTemplateInfo) {
        val bubbleViewInfoList = mutableListOf<TCBubbleViewInfo>()
        if (templateInfo.bubbles is BubbleList) {
            val bubbleList = templateInfo.bubbles as BubbleList
            bubbleList.bubbles?.forEach {

                if (it is TCBubbleViewInfo) {
                    bubbleViewInfoList.add(it)
                }
            }
        }
        //加载贴纸
        val size = bubbleViewInfoList.size
        for (j in 0 until size) {
            if (bubbleViewInfoList.get(j) is TCBubbleViewInfo) {
                val info: TCBubbleViewInfo = bubbleViewInfoList[j]
                try {
                    // The sticker gets a second clone, while elementMap is keyed by the first
                    // clone's bubbleInfo. If one bubble fails, the error is printed and the loop
                    // goes on.
                    val viewParams: TCBubbleViewParams = info.viewParams.clone()
                    val copyBubbleViewParams: TCBubbleViewParams = viewParams.clone()

                    val stickerView = FontBubbleSticker(
                        context,
                        copyBubbleViewParams
                    )
                    stickerView.posX = info.viewCenterX;
                    stickerView.posY = info.viewCenterY;
                    stickerView.scale = info.scale;
                    stickerView.rotation = info.rotation
                    stickerView.editRect = info.editRect
                    stickerView.layer = info.layerInfo.layer
                    stickerView.isMovable = info.isMovable

                    materialLayer.addElement(stickerView)
                    materialLayer.refresh()
                    stickerView.bindView()
                    elementMap?.set(viewParams.wordParamsInfo.bubbleInfo, stickerView)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // Adds template pasters and captions in ascending layer order. The container is hidden during
    // the adds, a refresh is posted after each layer, and a final post shows it again, after those
    // refreshes.
    private fun  setMaterials(
        bubbleMaterialList: List<PicTemplateBubbleMaterial>?,
        pasterMaterialList: List<PicTemplatePasterMaterial>?
    ) {
        materialLayer?.refresh()

        //按贴纸的图层分组
        val layoutList = mutableListOf<Int>()
        val materialMap = groupByLayer(bubbleMaterialList, pasterMaterialList, layoutList)


        // The sorted keys set the add order, so a lower layer is added before a higher one.
        val keys = TreeSet<Int>(Comparator<Int> { first, second -> first.compareTo(second) })
        materialLayer.visibility = View.GONE
        keys.addAll(materialMap.keys)
        // With no pasters this falls back to 0, as groupByLayer does.
        val maxLayout = layoutList.maxOrNull() ?: 0
        // maxLayout is passed on so that addBubbleMaterial raises bubble layers the same way
        // groupByLayer did.
        keys.forEach {
            var list = materialMap[it]
            if (list != null) {
                list.forEach {
                    if (it is PicTemplatePasterMaterial) {
                        addPasterMaterial(it)
                    } else if (it is PicTemplateBubbleMaterial) {
                        addBubbleMaterial(maxLayout, it)
                    }
                }

                materialLayer?.post {
                    materialLayer.refresh()
                }
            }

        }
        materialLayer.post{
            materialLayer.visibility = View.VISIBLE
        }

    }

    // Groups pasters under their own layers and records each paster layer in layoutList. Bubbles
    // are then lifted above the highest paster layer. With paster layers 2 and 4, a bubble on
    // layer 3 goes under 5 and one on layer 6 stays under 6. With no pasters, a bubble on layer 0
    // goes under 1.
    private fun groupByLayer(
        bubbleMaterialList: List<PicTemplateBubbleMaterial>?,
        pasterMaterialList: List<PicTemplatePasterMaterial>?,
        layoutList: MutableList<Int>
    ): MutableMap<Int, MutableList<Any>> {
        val materialMap = mutableMapOf<Int, MutableList<Any>>()
        if (pasterMaterialList != null) {
            pasterMaterialList?.forEach {
                val layer = it.layoutInfo.layer
                layoutList.add(layer)
                var value = materialMap[layer]
                if (value == null) {
                    value = mutableListOf()

                }
                value.add(it)
                materialMap?.set(layer, value)
            }
        }

        val maxLayout = layoutList?.maxOrNull() ?: 0
        if (bubbleMaterialList != null) {
            bubbleMaterialList?.forEach {
                var layer = it.layoutInfo.layer
                layer = if (layer > maxLayout) layer else (maxLayout + 1)
                val value = materialMap[layer] ?: mutableListOf()
                value.add(it)
                materialMap?.set(layer, value)
            }
        }
        return materialMap
    }

    fun getTemplateImageLayoutInfo(): TemplateImageLayoutInfo? {
        return userPicLayer?.templateImageLayoutInfo
    }

    // Creates a caption bubble in the container and applies its angle, lifted layer and
    // movability, then sizes and places it through placeElement. If createBubble returns null,
    // nothing is added, not even an elementMap entry.
    private fun addBubbleMaterial(maxLayout: Int, templateBubble: PicTemplateBubbleMaterial) {
        val materialContainer = materialLayer as DecorationElementContainerView
        var caption = templateBubble.caption
        val stickerView = BubbleViewFactory.createBubble(
            context,
            materialLayer as ViewGroup,
            caption,
            -1
        )
        stickerView?.let {

            elementMap?.set(caption, stickerView)
            it.rotation = templateBubble.layoutInfo.angle.toFloat()
            val layer = templateBubble.layoutInfo.layer
            // Bubble layers not above maxLayout are raised above it. With maxLayout 4, layer 3
            // becomes 5 and layer 7 stays 7.
            if (layer > maxLayout) {
                stickerView.layer = layer
            } else {
                stickerView.layer = maxLayout + 1
            }
            stickerView.isMovable = templateBubble.layoutInfo.isMovable
            placeElement(materialContainer, stickerView, templateBubble.layoutInfo.position)
        }

    }

    // Location and name stickers are built by addTextSticker and finished in its callback. Other
    // pasters are created directly. Both paths end in bindPasterElement, which places the element.
    private fun addPasterMaterial(templatePaster: PicTemplatePasterMaterial) {
        var paster = templatePaster.paster
        if (paster.isLocationSticker || paster.isNameSticker) {
            PasterViewFactory.addTextSticker(context, materialLayer, paster, object : PasterViewFactory.PasterCallback {
                override fun onPasterCreated(element: BaseStickerElement, material: PasterMaterial?) {
                    element.layer = templatePaster.layoutInfo.layer
                    element.isMovable = templatePaster.layoutInfo.isMovable
                    bindPasterElement(templatePaster, element)
                }

            })
        } else {
            var stickerView = PasterViewFactory.createSticker(context, paster, false)
            stickerView.layer = templatePaster.layoutInfo.layer
            stickerView.isMovable = templatePaster.layoutInfo.isMovable
            bindPasterElement(templatePaster, stickerView)
        }
    }


    // Sizes and positions an element from fractional template coordinates, adds it, and posts
    // showElement. It does nothing while material is null. A zero position.w keeps the element's
    // own size and position.
    private fun placeElement(
        materialContainer: DecorationElementContainerView,
        element: BaseStickerElement,
        position: PositionF
    ) {
        if (material == null) return
        materialContainer?.run {
            refresh()
            backgroundLayer?.let {
                var rect = Rect(0, 0, this@PicTemplate.layoutParams.width, this@PicTemplate.layoutParams.height)
                val targetWidth = rect.width()
                val targetHeight = rect.height()
                val x = position.x
                val y = position.y
                val w = position.w
                if (w != 0f) {
                    val originWidth = element.width
                    val originHeight = element.height
                    Log.i(TAG, " origin width:$originWidth origin height: $originHeight")
                    // Example with template and container 1000x1000, element 100x50, w 0.2, x 0.1
                    // and y 0.3: scaledWidth is 200, width 200, height 100. posX = 100 - 500 + 100
                    // = -300 and posY = 50 - 500 + 300 = -150, so both are measured from the
                    // container center.
                    val scaledWidth = w * targetWidth
                    // 按比例换算尺寸并四舍五入
                    val width = (scaledWidth + 0.5f).toInt()
                    val height = (originHeight * (scaledWidth / originWidth) + 0.5f).toInt()
                    val locationX =
                        width / 2.0f - materialLayer.layoutParams.width / 2 + x * targetWidth
                    val locationY =
                        height / 2.0f - materialLayer.layoutParams.height / 2 + y * targetHeight


                    width?.let {
                        // Bubbles are scaled rather than resized. For example, width 200 over an
                        // original width of 100 gives scale 2.
                        if (element !is FontBubbleSticker) {
                            element.width = width.toFloat()
                            element.height = height.toFloat()
                        } else {
                            element.scale = (width / originWidth)
                        }

                    }
                    element.posX = locationX
                    element.posY = locationY
                    Log.i(
                        TAG,
                        " show height: $targetHeight element width: $width  height: $height element: $element"
                    )
                }

                // The element is added only after its size and position are set, and showElement
                // runs on a later main-thread message.
                addElement(element)
                post {
                    showElement(element)
                }

            }

        }
    }

    // Applies the angle, records the element in elementMap under its paster, places it, and tags
    // its view with the paster. A null element from the factory is ignored.
    private fun bindPasterElement(
        templatePaster: PicTemplatePasterMaterial,
        element: BaseStickerElement?
    ) {
        if (element == null) {
            return
        }

        val layoutInfo = templatePaster.layoutInfo
        val paster = templatePaster.paster
        element.rotation = layoutInfo.angle.toFloat()
        elementMap?.set(paster, element)
        val materialContainer = materialLayer as DecorationElementContainerView
        placeElement(
            materialContainer,
            element,
            layoutInfo.position
        )
        try {
            element.showingView?.tag = templatePaster.paster
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * 获取模板在父控件中的区域
     */
    private val picTemplateBound: RectF
        get() {
            // getHitRect gives this view's bounds in parent coordinates, including the bounding
            // box of any rotation.
            val rect = Rect()
            getHitRect(rect)
            return RectUtils.toRectF(rect)
        }


    // Applies the background only when the material has one, and copies this template's
    // layoutParams size onto the background view.
    private fun setBackgroundInfo(pictureTemplateMaterial: PictureTemplateMaterial?) {
        pictureTemplateMaterial?.backgroundInfo?.let {
            backgroundLayer?.apply {
                setBackgroundInfo(it)
                this.layoutParams.width = this@PicTemplate.layoutParams.width
                this.layoutParams.height = this@PicTemplate.layoutParams.height
            }
        }
    }

    /**
     * 获取UserPicLayer在父控件中的区域
     */
    fun getUserPicLayerInParentBound(): RectF {
        // Returns an empty rect while no user layer exists.
        val rect = Rect()
        userPicLayer?.getHitRect(rect)
        return RectUtils.toRectF(rect)
    }




    /**
     * 获取模板在父控件中的区域
     */
    fun getTemplateInParentBound(): RectF {
        val rect = Rect()
        getHitRect(rect)
        return RectUtils.toRectF(rect)
    }




    /**
     * 判断是否含有某个元素
     * @param element 待检测贴纸元素
     * @return 是否含有该元素
     */
    fun containsElement(element: StickerElement) : Boolean{
        // Only elements this template created are tracked; elements of nested templates are not
        // searched.
        return elementMap.containsValue(element)
    }

    // Public entry point for a filter. It first sets up or tears down this template's dynamic
    // overlay. It then hands the filter to the user layer, or to each child through
    // setLayerFilter, which clears the children's own overlays.
    fun setFilter(gpuImageFilter: GPUImageFilter) {
        needsRefresh = true
        if (gpuImageFilter is FilterContext) {
            var materialInfo = gpuImageFilter?.dynFilterInfo?.filterMaterial;
            var showDynStickerView = materialInfo != null && materialInfo.filterType == 1 &&
                    backgroundLayer != null
            if (showDynStickerView){
                if (this.filterLayout == null){
                    this.filterLayout = FrameLayout(
                        context
                    )
                    val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    addView(filterLayout, lp)
                }

                dynFilterManager?.apply {
                    detachPlayView()
                    releasePlayer()

                    if (context is LifecycleOwner) {
                        (context as LifecycleOwner).lifecycle.removeObserver(this)
                    }
                }
                dynFilterManager = DynFilterManager(filterLayout!!)

                dynFilterManager?.apply {
                    if (context is LifecycleOwner) {
                        (context as LifecycleOwner).lifecycle.addObserver(this)
                    }
                    // The overlay is given the background's loaded bitmap and this template.
                    showFilter(
                        materialInfo!!,
                        backgroundLayer.getLoadedBitmap(),
                        this@PicTemplate,
                    )

                }
            }else{
                dynFilterManager?.apply {
                    detachPlayView()
                    releasePlayer()

                    if (context is LifecycleOwner) {
                        (context as LifecycleOwner).lifecycle.removeObserver(this)
                    }
                }

                dynFilterManager = null
            }
        }



        val layer = userPicLayer
        if (layer != null) {
            layer.setFilter(gpuImageFilter)
        } else if (picTemplateList.size > 0) {
            picTemplateList?.forEach {
                it?.setLayerFilter(gpuImageFilter)
            }
        }
    }

    private fun setLayerFilter(gpuImageFilter: GPUImageFilter) {
        needsRefresh = true
        // The parent's overlay covers this template, so an overlay left from binding is dropped.
        dynFilterManager?.apply {
            detachPlayView()
            releasePlayer()

            if (context is LifecycleOwner) {
                (context as LifecycleOwner).lifecycle.removeObserver(this)
            }
        }
        dynFilterManager = null
        val layer = userPicLayer
        if (layer != null) {
            layer.setFilter(gpuImageFilter)
        } else {
            picTemplateList.forEach { it.setLayerFilter(gpuImageFilter) }
        }
    }

    // Does only the overlay part of setFilter, without touching the user layer or the children.
    private fun setDynamicFilter(gpuImageFilter: GPUImageFilter) {
        if (gpuImageFilter is FilterContext) {

            var materialInfo = gpuImageFilter?.dynFilterInfo?.filterMaterial;
            var showDynStickerView = materialInfo != null && materialInfo.filterType == 1 &&
                    backgroundLayer != null
            if (showDynStickerView){
                if (this.filterLayout == null){
                    this.filterLayout = FrameLayout(
                        context
                    )
                    val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    addView(filterLayout, lp)
                }

                dynFilterManager?.apply {
                    detachPlayView()
                    releasePlayer()

                    if (context is LifecycleOwner) {
                        (context as LifecycleOwner).lifecycle.removeObserver(this)
                    }
                }
                dynFilterManager = DynFilterManager(filterLayout!!)

                dynFilterManager?.apply {
                    if (context is LifecycleOwner) {
                        (context as LifecycleOwner).lifecycle.addObserver(this)
                    }
                    showFilter(
                        materialInfo!!,
                        backgroundLayer.getLoadedBitmap(),
                        this@PicTemplate,
                    )

                }
            }else{
                dynFilterManager?.apply {
                    detachPlayView()
                    releasePlayer()

                    if (context is LifecycleOwner) {
                        (context as LifecycleOwner).lifecycle.removeObserver(this)
                    }
                }

                dynFilterManager = null
            }
        }

    }

    // Shows materialInfo as an overlay with no filterType check, reusing or creating the filter
    // frame and replacing any existing manager.
    private fun applyFilterMaterial(materialInfo:FilterMaterial) {
        if (this.filterLayout == null){
            this.filterLayout = FrameLayout(
                context
            )
            val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            addView(filterLayout, lp)
        }

        dynFilterManager?.apply {
            detachPlayView()
            releasePlayer()

            if (context is LifecycleOwner) {
                (context as LifecycleOwner).lifecycle.removeObserver(this)
            }
        }
        dynFilterManager = DynFilterManager(filterLayout!!)

        dynFilterManager?.apply {
            if (context is LifecycleOwner) {
                (context as LifecycleOwner).lifecycle.addObserver(this)
            }

            showFilter(
                materialInfo!!,
                backgroundLayer.getLoadedBitmap(),
                this@PicTemplate,
            )

        }
    }


    // Sends the effect to the user layer or, if there is none, recursively to each child. Unlike
    // setFilter, it does no overlay handling.
    fun setEffect(gpuImageEffect: GPUImageFilter) {
        needsRefresh = true
        val layer = userPicLayer
        if (layer != null) {
            layer.setEffect(gpuImageEffect)
        } else if (picTemplateList.size > 0) {
            picTemplateList?.forEach {
                it.setEffect(gpuImageEffect)
            }
        }

    }

    // Only a GPUImageLookupFilter receives the intensity, but any non-null filter triggers a
    // render. Templates without a user layer forward the value to their children.
    fun setIntensity3(newIntensity: Float) {
        needsRefresh = true
        if (userPicLayer != null) {
            userPicLayer?.run {

                gpuImageView?.filter?.let {
                    if (it is GPUImageLookupFilter) {
                        it.setIntensity(newIntensity);
                    }
                    gpuImageView?.requestRender();
                }
            }
        } else if (picTemplateList.size > 0) {
            picTemplateList?.forEach {
                it.setIntensity3(newIntensity)
            }
        }
    }
    // Same pattern as setIntensity3, applied to the effect instead of the filter. A lookup effect
    // receives the key and value.
    fun setExtraLocationLevel2(key : String, value: Float) {
        needsRefresh = true
        if (userPicLayer != null) {
            userPicLayer?.run {

                gpuImageView?.effect?.let {
                    if (it is GPUImageLookupFilter) {
                        it.setExtraLocationLevel(key, value);
                    }
                    gpuImageView?.requestRender();
                }
            }
        } else if (picTemplateList.size > 0) {
            picTemplateList?.forEach {
                it.setExtraLocationLevel2(key,value)
            }
        }
    }
    // Returns true if this template or any nested one has needsRefresh set, or has a user layer
    // that reports loaded. The elvis binds tighter than ||, so a missing user layer counts as
    // false.
    override fun isLoaded(): Boolean {
        var loaded = needsRefresh || userPicLayer?.isLoaded() ?: false
        if (picTemplateList.size > 0) {
            picTemplateList.forEach {
                loaded = loaded ||  it.isLoaded()
            }
        }
        return loaded
    }


    companion object {
        const val TAG = "PicTemplate"
    }
}
