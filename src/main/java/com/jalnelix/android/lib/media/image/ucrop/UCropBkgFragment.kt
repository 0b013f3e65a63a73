/*
 * Places the cropped image inside a background frame. The user picks the frame's aspect ratio, a
 * solid colour, a background material or an image from an album, and the resulting layout can be
 * written into a SavedCropInfo. When the crop result Uri in the shared CropViewModel changes,
 * LoadImageTask decodes it and calls restoreSelection. RestoreStateTask then builds or updates a
 * PictureTemplateMaterial, fillWindowLayout positions the image inside it, updateTemplate renders
 * it, and RestoreUserPicTask reapplies any saved transform. Ratio buttons run the same update,
 * layout and render sequence through selectRatio. All of these steps read and write the shared
 * fields ratio, cropPageRatioType, tplMaterial and bitmap, and fillCropInfo reads them back when
 * the caller saves.
 */
package com.jalnelix.android.lib.media.image.ucrop

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.flow.ActivityLauncher
import com.jalnelix.android.lib.media.base.util.AsyncRunner
import com.jalnelix.android.lib.media.base.util.BitmapUtil2
import com.jalnelix.android.lib.media.image.ImageEditConfig
import com.jalnelix.android.lib.media.image.ucrop.model.CropBkgInfo
import com.jalnelix.android.lib.media.image.ucrop.model.SavedCropInfo
import com.jalnelix.android.lib.media.image.ui.widget.GPUImageViewWrapper3
import com.jalnelix.android.lib.media.image.ui.widget.pic_template.CommonTemplateUserPic
import com.jalnelix.android.lib.media.imagebox.R
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.ImageInfo
import com.jalnelix.android.lib.media.materialbox.model.ImageWindowLayout
import com.jalnelix.android.lib.media.materialbox.model.PicBkgMaterial
import com.jalnelix.android.lib.media.materialbox.model.PicBkgMaterialList
import com.jalnelix.android.lib.media.materialbox.model.PicTemplateBackgroundInfo
import com.jalnelix.android.lib.media.materialbox.model.PicTemplateLayoutInfo
import com.jalnelix.android.lib.media.materialbox.model.PicTmpImageInfo
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial
import com.jalnelix.android.lib.media.materialbox.model.PositionF
import com.jalnelix.android.lib.media.materialbox.model.SceneType
import melrelor.bitmap2.PaletteColorExtractor
import melrelor.bitmap2.EditTracker
import melrelor.exif.ExifRotationReader
import melrelor.encode.CloseUtils
import melrelor.service.ServiceRegistry
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.HashMap
import kotlin.math.abs

/**
 * The fragment registers itself as the click listener of the ratio buttons, so every ratio tap
 * reaches onClick.
 */
class UCropBkgFragment : Fragment(), View.OnClickListener {

    companion object {
        const val LOG_TAG = "UCropBkgFragment"
        /**
         * Fraction of the frame the picture fills when its own ratio is within 0.1 of the frame
         * ratio, so a visible border of background stays around it.
         */
        const val DEFAULT_SCALE = 0.88F
        /**
         * Builds a fresh template. The user image window starts at the top-left with full width
         * and the frame's ratio, and it can be moved and scaled but not cropped. The fixed
         * background spans widthRatio of the parent and is filled with bgColor. Callers overwrite
         * the window position right after, in fillWindowLayout.
         */
        fun createMaterial(ratio: Float, bgColor: String = "#FFFFFF", widthRatio: Float = 1F): PictureTemplateMaterial {
            // builds a default template material around the user picture
            val tplMaterial = PictureTemplateMaterial()
            tplMaterial.title = "自定义背景模版"
            tplMaterial.effectId = 0
            val imageInfo = PicTmpImageInfo()
            val imageInfoInner = ImageInfo()
            imageInfoInner.isNeedCrop = false
            imageInfoInner.isMovable = true
            imageInfoInner.isScaleable = true
            imageInfoInner.cropRatio = -1F
            val windowLayout = ImageWindowLayout()
            windowLayout.cropRatio = ratio
            val windowLayoutInfo =
                PicTemplateLayoutInfo().apply {
                    position = PositionF().apply {
                        x = 0F
                        y = 0F
                        w = 1F
                    }
                }
            windowLayout.layoutInfo = windowLayoutInfo
            imageInfo.image = imageInfoInner
            imageInfo.windowLayout = windowLayout

            val bgLayoutInfo = PicTemplateBackgroundInfo()
            bgLayoutInfo.color = bgColor

            val backgroundInfo = PicTemplateLayoutInfo()
            backgroundInfo.position =
                PositionF().apply {
                    w = widthRatio
                    x = 0F
                    y = 0F
                }
            backgroundInfo.isMovable = false

            tplMaterial.imageInfo = imageInfo
            tplMaterial.layoutInfo = backgroundInfo
            tplMaterial.backgroundInfo = bgLayoutInfo
            tplMaterial.cropRatio = ratio
            return tplMaterial
        }
    }

    /**
     * Shared with the hosting activity, so the crop result Uri and the chosen background material
     * outlive this fragment.
     */
    private val viewModel: CropViewModel by activityViewModels()

    /**
     * Set in onCreate. The album entry of canvasAdapter launches through it, so that entry needs
     * onCreate to have run.
     */
    private var registerLauncher: ActivityResultLauncher<Intent>? = null

    private var picTemplate: GPUImageViewWrapper3? = null

    /**
     * Decoded crop result. It feeds the template through bitmapBridge and gives the "original" and
     * "reset" ratios as width / height.
     */
    private var bitmap: Bitmap? = null
    /**
     * Ratio button currently highlighted. It is kept so the next selection can clear its selected
     * state.
     */
    private var selectedRatio: View? = null

    /**
     * Frame aspect ratio as width / height. A negative value means no ratio has been chosen yet,
     * and RestoreStateTask then falls back to the original ratio.
     */
    private var ratio: Float = -1F
    private var cropPageRatioType: AspectRatio = AspectRatio2.RatioOrigin

    /**
     * Stays null until the first restore or ratio selection. The colour and background adapters do
     * nothing while it is null.
     */
    private var tplMaterial: PictureTemplateMaterial? = null

    /**
     * Saved state passed in the "crop_info" argument. It is consumed once by the restore tasks and
     * then set to null, so later image reloads keep the user's current layout.
     */
    private var cropSaveInfo: SavedCropInfo? = null

    /**
     * Picking a colour clears the background path, so the colour is shown instead of an image, and
     * pushes the change straight to the background layer without a full template rebind.
     */
    private val colorAdapter: ColorAdapter = ColorAdapter { color: String ->
        this@UCropBkgFragment.tplMaterial?.let {
            it.backgroundInfo.path = null
            it.backgroundInfo.color = color
            this@UCropBkgFragment.picTemplate?.apply {
                picTemplate?.backgroundLayer?.setBackgroundInfo(it.backgroundInfo)
            }
            val map = HashMap<String, Any>()
            map["color"] = color
            EditTracker.trackEvent("clickBgColor", "photo_crop", map)
        }
    }

    /**
     * A non-null item sets the material's local file as the background and records it in the view
     * model; unlike a colour pick, the colour field is left as it was. A null item stands for the
     * album entry: the first registered ActivityLauncher service builds the picker intent, and its
     * result arrives in the callback registered in onCreate.
     */
    private val canvasAdapter: BackgroundAdapter = BackgroundAdapter { t: PicBkgMaterial? ->
        if (t != null) {
            this@UCropBkgFragment.tplMaterial?.let {
                it.backgroundInfo.path = t.localPath
                this@UCropBkgFragment.viewModel.bkgMaterial = t
                picTemplate?.apply {
                   picTemplate?.backgroundLayer?.setBackgroundInfo(it.backgroundInfo)
                }

                val map = HashMap<String, Any>()
                map["effectId"] = t.effectId.toString()
                map["title"] = t.title
                EditTracker.trackEvent("clickBgResource", "photo_crop", map)
            }
        } else {
            for (service in ServiceRegistry.getInstance().getServices()) {
                if (service is ActivityLauncher<*>) {
                    registerLauncher!!.launch(service.createIntent())
                    EditTracker.trackWithPage("clickBgAlbum", "photo_crop")
                    break
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering the launcher in onCreate meets the rule that activity-result launchers be
        // registered before the fragment is started.
        cropSaveInfo = arguments?.get("crop_info") as SavedCropInfo?
        registerLauncher =
            registerForActivityResult<Intent, ActivityResult>(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                Log.i(LOG_TAG, " current registerForActivityResult: $result")
                // Nothing happens for a cancelled result or one without a path. Otherwise the
                // picked file is decoded at a reduced size and turned upright using its EXIF
                // rotation.
                if (result?.data != null) {
                    val data = result.data!!
                    val path = data.getStringExtra("extra_picker_path")
                    if (!TextUtils.isEmpty(path)) {
                        AsyncRunner.run{
                            val bitmap = BitmapUtil2.decodeScaledFile(path, 1048576, 400)
                            val degree: Int = ExifRotationReader.read(path)
                            var adjusted = if (degree != 0) BitmapUtil2.rotateBitmap(degree, bitmap) else bitmap

                            // When the fragment has been detached during decoding, the picked
                            // image is dropped.
                            val ctx = activity ?: return@run

                            // The image is recompressed into the cache, and that cache file, not
                            // the picked original, becomes the background path. Clearing the
                            // colour makes the image win over any colour chosen before.
                            val cachePath = BitmapUtil2.compressJpegToCache(ctx, adjusted, 400)
                            ctx.runOnUiThread {
                                tplMaterial?.apply {
                                    backgroundInfo.color = null
                                    backgroundInfo.path = cachePath
                                    picTemplate?.picTemplate?.backgroundLayer?.setBackgroundInfo(backgroundInfo)
                                }
                            }
                        }
                    }
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ucrop_bkg_page_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.bkg_16_9).setOnClickListener(this)
        view.findViewById<View>(R.id.bkg_origin).setOnClickListener(this)
        view.findViewById<View>(R.id.bkg_9_16).setOnClickListener(this)
        view.findViewById<View>(R.id.bkg_3_4).setOnClickListener(this)
        view.findViewById<View>(R.id.bkg_4_3).setOnClickListener(this)
        view.findViewById<View>(R.id.bkg_1_1).setOnClickListener(this)
        view.findViewById<View>(R.id.bkg_reset).setOnClickListener(this)
        // Both pickers are horizontal lists. Their contents arrive later: colours from the palette
        // extraction in RestoreStateTask, and materials from the MaterialBoxManager request below.
        val colorsRv = view.findViewById<RecyclerView>(R.id.bkg_color_list)
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        colorsRv.overScrollMode = View.OVER_SCROLL_NEVER
        colorsRv.layoutManager = layoutManager
        colorsRv.addItemDecoration(ItemSpacingDecoration())
        colorsRv.adapter = colorAdapter


        val canvasRv = view.findViewById<RecyclerView>(R.id.bkg_canvas_list)
        val canvasLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        canvasRv.overScrollMode = View.OVER_SCROLL_NEVER
        canvasRv.layoutManager = canvasLayoutManager
        canvasRv.addItemDecoration(EdgeSpacingDecoration())
        canvasRv.adapter = canvasAdapter

        picTemplate = view.findViewById(R.id.template_wrapper)
        // The template pulls its picture through this bridge. getBitmap returns whatever the
        // fragment currently holds, pushes through setBitmap are ignored, and no cached bitmap is
        // offered.
        picTemplate?.bitmapBridge = object: GPUImageViewWrapper3.BitmapBridge {
            override fun setBitmap(bitmap: Bitmap?) {

            }

            override fun getCachedBitmap(): Bitmap? {
                return null
            }

            override fun getBitmap(): Bitmap? {
                return this@UCropBkgFragment.bitmap
            }

        }

        // Loads a crop result that already exists when the view is created. The observer below
        // loads every later result.
        if (viewModel.resultUri.value != null) {
            val resultUri = viewModel.resultUri.value
            AsyncRunner.run(LoadImageTask(this@UCropBkgFragment, resultUri))
        }
        // 监听裁剪结果
        viewModel.resultUri.observe(
            viewLifecycleOwner
        ) { resultUri ->
            AsyncRunner.run(LoadImageTask(this@UCropBkgFragment, resultUri))
        }

        // On success the fetched list is copied into a mutable list for the adapter. A failure is
        // ignored, so the background list stays as it was.
        MaterialBoxManager.getInstance()
            .getMaterialByBusiness(SceneType.PICTURE_BACKGROUND,"16", "0" ,object : MaterialResourceCallback<PicBkgMaterialList> {
                override fun onSuccess(materials: PicBkgMaterialList?) {
                    if (materials != null) {
                        val list = mutableListOf<PicBkgMaterial>().apply { addAll(materials.data) }
                        canvasAdapter.updateMaterials(list)
                    }
                }

                override fun onFail(errorWhat: Int, errorInfo: String?) {
                }
            })
    }

    private fun loadUri(resultUri: Uri?) {
        AsyncRunner.run(LoadImageTask(this@UCropBkgFragment, resultUri))
    }


    /**
     * Maps a stored ratio back to a preset using exact float equality, so only values that came
     * from the same preset's ratio() match. Any other value, such as a free ratio taken from a
     * bitmap, is treated as RatioOrigin.
     */
    private fun findCropType(ratio: Float): AspectRatio {
        if (ratio == AspectRatio2.RatioSixteenNine.ratio()) {
            return AspectRatio2.RatioSixteenNine
        } else if (ratio == AspectRatio2.RatioNineSixteen.ratio()) {
            return AspectRatio2.RatioNineSixteen
        } else if (ratio == AspectRatio2.RatioThreeFour.ratio()) {
            return AspectRatio2.RatioThreeFour
        } else if (ratio == AspectRatio2.RatioFourThree.ratio()) {
            return AspectRatio2.RatioFourThree
        } else if (ratio == AspectRatio2.RatioOneOne.ratio()) {
            return AspectRatio2.RatioOneOne
        } else if (ratio == AspectRatio2.CropDefaults.ratio()) {
            return AspectRatio2.CropDefaults
        } else {
            return AspectRatio2.RatioOrigin
        }
    }

    /**
     * Same matching as findCropType but returns the matching button. CropDefaults maps to the
     * reset button and unmatched values to the original button. The result is null when the view
     * is gone.
     */
    private fun findRatioView(ratio: Float): View? {
        val resId: Int = if (ratio == AspectRatio2.RatioSixteenNine.ratio()) {
            R.id.bkg_16_9
        } else if (ratio == AspectRatio2.RatioNineSixteen.ratio()) {
            R.id.bkg_9_16
        } else if (ratio == AspectRatio2.RatioThreeFour.ratio()) {
            R.id.bkg_3_4
        } else if (ratio == AspectRatio2.RatioFourThree.ratio()) {
            R.id.bkg_4_3
        } else if (ratio == AspectRatio2.RatioOneOne.ratio()) {
            R.id.bkg_1_1
        } else if (ratio == AspectRatio2.CropDefaults.ratio()) {
            R.id.bkg_reset
        } else {
            R.id.bkg_origin
        }
        return view?.findViewById(resId)
    }

    /**
     * Restores the saved ratio selection, then the view state. LoadImageTask runs it on the UI
     * thread once the bitmap is decoded.
     */
    private fun restoreSelection() {
        // Only a saved selection is handled here. Without one, ratio stays as it is and the button
        // choice is left to RestoreStateTask.
        if (cropSaveInfo != null) {
            cropPageRatioType = findCropType(cropSaveInfo?.getCropBkgInfo()?.bkgBmpRatio!!)
            ratio = cropPageRatioType.ratio()
            selectedRatio = findRatioView(cropSaveInfo?.getCropBkgInfo()?.bkgBmpRatio!!)
            selectedRatio?.isSelected = true
        }
        activity?.runOnUiThread(RestoreStateTask(this))
    }

    /**
     * Rebuilds the template for the newly loaded bitmap. The order matters: first the ratio is
     * settled, then the material is created or updated with that ratio, then the window is laid
     * out, then the template is rendered, and only after that is the saved picture transform
     * applied.
     */
    class RestoreStateTask(val fragment: UCropBkgFragment): Runnable {
        override fun run() {
            // 没有比例或者是初次显示时，默认原始
            if (fragment.ratio < 0 || fragment.cropPageRatioType == AspectRatio2.RatioOrigin) {
                fragment.selectedRatio = fragment.view?.findViewById(R.id.bkg_origin)
                fragment.selectedRatio?.isSelected = true
                fragment.cropPageRatioType = AspectRatio2.RatioOrigin
            }

            // After a reset the frame follows the bitmap's own shape. For example, a 3000×2000
            // bitmap gives a ratio of 1.5.
            fragment.bitmap?.apply {
                val ratio = width.toFloat() / height
                if (fragment.cropPageRatioType == AspectRatio2.CropDefaults) {
                    fragment.ratio = ratio
                }
            }

            // An empty colour list marks the first display. The ratio then starts as the bitmap's
            // ratio, and a palette taken from the bitmap fills the colour picker asynchronously.
            if (fragment.colorAdapter.itemCount <= 0) {
                fragment.bitmap?.apply {
                    fragment.ratio = width.toFloat() / height
                    PaletteColorExtractor.extractPaletteDefault(this, ColorListCallback(this@RestoreStateTask))
                }
            }

            // 恢复上一步配置的背景框信息
            if (fragment.tplMaterial == null) {
                // A saved ratio, colour or path overrides the defaults worked out above. A saved
                // path then replaces the colour, matching the preference used by fillCropInfo.
                var bgColor = "#ffffff"
                val sCropInfo = fragment.cropSaveInfo
                if (sCropInfo != null) {
                    val cropInfo = sCropInfo.getCropBkgInfo()
                    if (cropInfo != null) {
                        bgColor = cropInfo.bkgColor ?: "#ffffff";
                        fragment.ratio = cropInfo.bkgBmpRatio
                    }
                }

                // 绑定数据, 此时ratio用于确定背景框宽度
                fragment.tplMaterial = createMaterial(fragment.ratio, bgColor, fragment.computeWidthRatio(fragment.ratio))
                fragment.tplMaterial?.backgroundInfo?.let {
                    sCropInfo?.cropBkgInfo?.bkgPath?.apply {
                        it.color = null
                        it.path = this
                    }
                }
            } else {
                // 恢复图片比例
                fragment.tplMaterial?.imageInfo?.windowLayout?.cropRatio = fragment.ratio
                // For an existing material, only the ratios and the background width are updated.
                // Its background colour or path is kept.
                fragment.tplMaterial?.cropRatio = fragment.ratio
                fragment.tplMaterial?.layoutInfo?.position?.w = fragment.computeWidthRatio(fragment.ratio)
            }

            fragment.fillWindowLayout(fragment.bitmap)
            // 需要重新绑定数据，适配布局
            fragment.picTemplate?.updateTemplate(fragment.tplMaterial!!, true)

            // 恢复上一步操作的位置和坐标信息
            fragment.cropSaveInfo?.getCropBkgInfo()?.apply {
                // The transform is posted to the picture view so it is applied after the
                // updateTemplate call above has been handled in the view's message queue.
                val view = fragment.picTemplate?.picTemplate?.userPicLayer?.wdImageView as CommonTemplateUserPic
                view?.post(RestoreUserPicTask(view, this, this@RestoreStateTask))
            }
        }
    }

    /**
     * A saved value of zero counts as "not saved" and leaves the view as it is. Each applied value
     * is also written to the view's matching last-value field next to the displayed property.
     */
    class RestoreUserPicTask(private val pic: CommonTemplateUserPic, private val info: CropBkgInfo, val state: RestoreStateTask): Runnable {
        override fun run() {
            info.apply {
                if (bkgBmpTranslateX != 0F) {
                    pic.translationX = bkgBmpTranslateX
                    pic.mLastTransX = bkgBmpTranslateX
                }

                if (bkgBmpTranslateY != 0F) {
                    pic.translationY = bkgBmpTranslateY
                    pic.mLastTransY = bkgBmpTranslateY
                }

                if (bkgBmpScale != 0F) {
                    pic.scaleX = bkgBmpScale
                    pic.scaleY = bkgBmpScale
                    pic.lastScale = bkgBmpScale
                }

                if (bkgRotation != 0F) {
                    pic.rotation = bkgRotation
                    pic.setLastRotation(bkgRotation)
                }
            }
            // Clearing the saved info makes this restore happen once. Later loads then skip the
            // saved branches in restoreSelection and RestoreStateTask.
            state.fragment.cropSaveInfo = null
        }
    }

    /**
     * Positions the picture inside the frame as fractions of the frame (x, y, width) and sets the
     * window ratio. It uses the measured width of the parent and the frame's width share, so it
     * has no useful effect before layout. Example with a 1000 px parent, w = 1 and cropRatio = 1,
     * which gives side 1000 and height 1000: a 1.5 bitmap gives y = (1000 − 666.7) / 2 / 1000 ≈
     * 0.167; a 0.75 bitmap gives wRatio = 0.75 and x = 0.125; a 1.05 bitmap gives an 880×880
     * window with wRatio = 0.88 and x = y = 0.06.
     */
    fun fillWindowLayout(bitmap: Bitmap?) {
        bitmap?.apply {
            var ratio: Float = width.toFloat() / height
            val parentView = requireView().findViewById<View>(R.id.pic_template_parent)
            tplMaterial?.let {
                var parentSideLength: Float = 0F
                var width: Float = parentView.width.toFloat()
                parentSideLength = it.layoutInfo.position.w * width
                var height: Float = parentSideLength / it.cropRatio
                var wRatio = 1F
                var x = 0F
                var y = 0F
                // After a reset the window takes the frame's ratio exactly and keeps the
                // full-frame defaults, so the picture fills the frame.
                if (cropPageRatioType == AspectRatio2.CropDefaults) {
                    ratio = it.cropRatio
                    org.chromium.base.Log.i(LOG_TAG, " user reset")
                } else if (abs(ratio - it.cropRatio) < 0.1 && cropPageRatioType != AspectRatio2.CropDefaults) {
                    val scaleWidth: Float = parentSideLength * DEFAULT_SCALE
                    val scaleHeight: Float = height * DEFAULT_SCALE

                    ratio = scaleWidth / scaleHeight
                    // 修正y
                    y = (height - scaleHeight) / 2 / height
                    // 因为图片使用0.88缩放，相对于背景，占比为0.88
                    wRatio = scaleWidth / parentSideLength

                    x = (parentSideLength - scaleWidth) / 2 / parentSideLength
                } else if (ratio > it.cropRatio) {
                    // change y, by ratio
                    y = (height - parentSideLength / ratio) / 2 / height
                } else {
                    // change x, by parentRatio
                    width = height * ratio
                    wRatio = width / parentSideLength
                    x = (parentSideLength - width) / 2 / parentSideLength
                }

                org.chromium.base.Log.i(LOG_TAG, " fillWindowLayout w: $wRatio x: $x y: $y ")

                it.imageInfo.windowLayout.layoutInfo.position.w = wRatio
                it.imageInfo.windowLayout.layoutInfo.position.x = x
                it.imageInfo.windowLayout.layoutInfo.position.y = y
                it.imageInfo.windowLayout.cropRatio = ratio;
            }
        }
    }

    /**
     * The original and reset buttons do nothing until a bitmap has loaded, because their ratio
     * comes from it. Preset buttons work at any time.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bkg_origin -> bitmap?.apply {
                selectRatio(v!!, width.toFloat() / height, DEFAULT_SCALE, AspectRatio2.RatioOrigin)
            }
            R.id.bkg_reset -> bitmap?.apply {
                selectRatio(v!!, width.toFloat() / height, type = AspectRatio2.CropDefaults)
            }
            R.id.bkg_16_9 -> selectRatio(v!!, AspectRatio2.RatioSixteenNine.ratio(), type = AspectRatio2.RatioSixteenNine)
            R.id.bkg_9_16 -> selectRatio(v!!, AspectRatio2.RatioNineSixteen.ratio(), type = AspectRatio2.RatioNineSixteen)
            R.id.bkg_1_1 -> selectRatio(v!!, AspectRatio2.RatioOneOne.ratio(), type = AspectRatio2.RatioOneOne)
            R.id.bkg_3_4 -> selectRatio(v!!, AspectRatio2.RatioThreeFour.ratio(), type = AspectRatio2.RatioThreeFour)
            R.id.bkg_4_3 -> selectRatio(v!!, AspectRatio2.RatioFourThree.ratio(), type = AspectRatio2.RatioFourThree)
        }
    }


    /**
     * Moves the highlight to v, records the ratio and its type, then creates or updates the
     * material. The window must be laid out before updateTemplate is called, because the rebind
     * reads the positions written by fillWindowLayout. The material is non-null by the time of the
     * rebind, since one of the two branches always sets it.
     */
    private fun selectRatio(v: View, r: Float, scale: Float = 1F, type: AspectRatio = AspectRatio2.RatioOrigin) {
        this.selectedRatio?.isSelected = false
        v.isSelected = true
        this.selectedRatio = v
        this.ratio = r
        this.cropPageRatioType = type
        if (this.tplMaterial == null) {
            this.tplMaterial = createMaterial(r, widthRatio = computeWidthRatio(r))
        } else {
            this.tplMaterial?.let {
                it.imageInfo?.windowLayout?.cropRatio = r
                it.cropRatio = r
                it.layoutInfo?.position?.w = computeWidthRatio(ratio)
            }
        }

        // A reset also returns the background to plain white, discarding a chosen colour, material
        // or album image.
        if (cropPageRatioType == AspectRatio2.CropDefaults) {
            // 从比例变成初始先设置为空
            tplMaterial?.backgroundInfo?.color = "#FFFFFF" ;
            tplMaterial?.backgroundInfo?.path = null
        }

        fillWindowLayout(bitmap)

        // 触发更新
        this.picTemplate?.apply {
            val material = this@UCropBkgFragment.tplMaterial!!

            updateTemplate(material, true)
        }

        val map = HashMap<String, Any>()
        map["ratio"] = type.toString()
        EditTracker.trackEvent("clickBgRatio", "photo_crop", map)
    }

    override fun onResume() {
        super.onResume()
        EditTracker.trackWithPage("showBg", "photo_crop")
    }


    /**
     * 用于宽度计算再传递层
     */
    private fun computeWidthRatio(r: Float) : Float {
        val view = this.view
        val parentView = view?.findViewById<View>(R.id.pic_template_parent)
        var result = 1F
        parentView?.apply {
            // 宽度是最大宽度时，需要通过高调整，公式
            // 宽度占比 / 高度占比 = 图片比例
            // =>  高度占比= 宽高比占比 * 宽度
            val ratio = (width.toFloat() / height)
            if (ratio > r) {
                result =  (r * height) / width
            }
        }
        org.chromium.base.Log.i(LOG_TAG, " current width ratio: ${result}")
        return result
    }


    /**
     * The callback is invoked only when the activity's intent carries an output Uri and the
     * template is in place. It receives the crop result Uri from the view model, which must then
     * be non-null.
     */
    fun saveCropUri(saved: ((Uri) -> Unit)) {
        val imageResultUri = activity?.intent?.getParcelableExtra<Uri>("com.jalnelix.android.lib.media.imagebox.OutputUri");
        if (imageResultUri != null && picTemplate?.picTemplate != null) {
            val resultUri = viewModel.resultUri.value!!
            saved(resultUri)
        }
    }

    /**
     * Copies the picture's current scale, translation, rotation and the frame ratio into a new
     * CropBkgInfo, which RestoreStateTask and RestoreUserPicTask read back. Only scaleX is stored,
     * which the restore applies to both axes. A background path clears any stored colour. When the
     * template is missing, cropSaveInfo is left untouched.
     */
    fun fillCropInfo(cropSaveInfo: SavedCropInfo) {
        // save layout
        val cropInfo = CropBkgInfo()

        picTemplate?.picTemplate?.apply {
            val wdImageView = userPicLayer?.wdImageView
            if (wdImageView != null) {
                cropInfo.bkgBmpScale = wdImageView.scaleX
                cropInfo.bkgBmpTranslateX = wdImageView.translationX
                cropInfo.bkgBmpTranslateY = wdImageView.translationY
                cropInfo.bkgBmpRatio = ratio
                cropInfo.bkgTabSelected = true
                cropInfo.bkgRotation =  wdImageView.rotation;
            }
            // 存储背景相关信息
            material?.backgroundInfo?.let {
                val color = it.color
                color?.apply {
                    cropInfo.bkgColor = this
                }
                val path = it.path
                path?.apply {
                    cropInfo.bkgColor = null
                    cropInfo.bkgPath = this
                }

            }
            cropSaveInfo.setCropBkgInfo(cropInfo)
            // 保存数据
            cropSaveInfo.setMaterial(tplMaterial)
        }
    }

    /**
     * Puts the colours extracted from the bitmap first, then appends the fixed text_colors
     * resource entries. requireActivity throws if the fragment has been detached by the time the
     * palette arrives.
     */
    class ColorListCallback(val state: RestoreStateTask): PaletteColorExtractor.ColorCallback {
        override fun onColorsExtracted(colors: java.util.ArrayList<Int>) {
            var colorArr = colors.toIntArray()
            org.chromium.base.Log.i(LOG_TAG, " color list $colors")
            val ctx = state.fragment.requireActivity()
            val colorsArray = ctx.resources.getStringArray(R.array.text_colors)
            for (color in colorsArray) {
                val c = android.graphics.Color.parseColor(color)
                colorArr += c
            }
            state.fragment.colorAdapter.updateColors(colorArr)
        }
    }


    /**
     * Overwrites saveTo with a quality-90 JPEG of the bitmap, then recycles it. After a successful
     * write the caller must not use the bitmap again. Write errors are logged, not rethrown, and
     * both streams are closed in every case.
     */
    @Throws(FileNotFoundException::class)
    private fun saveBitmap(bitmap: Bitmap, saveTo: String?) {
        var fos: OutputStream? = null
        var bao: ByteArrayOutputStream? = null
        try {
            fos = FileOutputStream(File(saveTo), false)
            bao = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao)
            val data: ByteArray = bao.toByteArray()
            fos.write(data)
            bitmap.recycle()
        } catch (e: IOException) {
            org.chromium.base.Log.e(LOG_TAG, e.localizedMessage)
        } finally {
            CloseUtils.close(fos)
            CloseUtils.close(bao)
        }
    }


    /**
     * 用于加载图片, 由于是大图耗时操作，需要异步加载
     */
    class LoadImageTask(private val fragment: UCropBkgFragment, private val uri: Uri?): Runnable {
        override fun run() {
            val decoded = BitmapUtil2.decodeScaledFile(uri?.path, 1048576, ImageEditConfig.loadMaxPhotoPixel())
            val ctx = fragment.activity
            ctx?.runOnUiThread {
                fragment.bitmap = decoded
                fragment.restoreSelection()
            }
        }

    }
}
