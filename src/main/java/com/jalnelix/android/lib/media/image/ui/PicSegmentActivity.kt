/*
 * Hosts an image segmentation editor. It reads an EditPhotoAsset from the intent and decodes its
 * file on AsyncRunner. It shows the photo as a background template in GPUImageViewWrapper3, then
 * asks ImageSegment for a mask and places an EdgeOutlineElement over the found region in the
 * material container. Two panel fragments change stroke and background values in SegmentViewModel,
 * and LiveData observers push those into the shared pictureMaterial and editor; a snapshot taken
 * when a panel opens is handed back to the view model on cancel. The done button merges the
 * template into a PNG, writes its path into the asset and sends it through the intent's
 * ResultReceiver, while back paths send RESULT_CANCELED; each step also logs a tracking event
 * under "pic_segment_page".
 */
package com.jalnelix.android.lib.media.image.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvolin.util.BitmapFactoryWrapper
import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity
import com.jalnelix.android.lib.media.base.ui.widget.CreateTopToolBar
import com.jalnelix.android.lib.media.base.util.AsyncRunner
import com.jalnelix.android.lib.media.base.util.BitmapUtil2
import com.jalnelix.android.lib.media.base.util.CacheFileManager
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.base.widget.ConfirmDialog
import com.jalnelix.android.lib.media.base.widget.LoadingDialog
import com.jalnelix.android.lib.media.image.PhotoPickerLauncher
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset
import com.jalnelix.android.lib.media.image.ui.segment.SegmentStrokeFragment
import com.jalnelix.android.lib.media.image.ui.segment.SegmentViewModel
import com.jalnelix.android.lib.media.image.ui.segment.StokeBkgFragment
import com.jalnelix.android.lib.media.image.ui.widget.GPUImageViewWrapper3
import com.jalnelix.android.lib.media.imagebox.R
import com.jalnelix.android.lib.media.imagesegment.ImageSegment
import com.jalnelix.android.lib.media.materialbox.model.ImageInfo
import com.jalnelix.android.lib.media.materialbox.model.ImageWindowLayout
import com.jalnelix.android.lib.media.materialbox.model.PicTemplateBackgroundInfo
import com.jalnelix.android.lib.media.materialbox.model.PicTemplateLayoutInfo
import com.jalnelix.android.lib.media.materialbox.model.PicTmpImageInfo
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial
import com.jalnelix.android.lib.media.materialbox.model.PositionF
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView
import com.jalnelix.android.lib.media.ugckit.sticker.StickerHelper
import com.jalnelix.android.lib.media.ugckit.view.WaitingDialogManager
import com.jalnelix.android.lib.vicon.VIcon
import com.vidan.android.navtomain.ActivityStore
import melrelor.bitmap2.EditTracker
import melrelor.imagefilter.BitmapMergeHelper
import melrelor.overlay.EdgeOutlineElement
import java.io.File
import org.chromium.base.Log
import kotlin.math.min

/**
 * 功能：抠图功能
 */
class PicSegmentActivity : CreateBaseActivity(){
    /**
     * Holds one process-wide LoadingDialog so that the segmentation callbacks, the cancel listener
     * and onDestroy can close it without holding the dialog themselves.
     */
    companion object {
        const val TAG = "PicTemplateActivity"
        /**
         * Cleared only by dismissLoading, which onDestroy also calls.
         */
        private var loadingDialog : LoadingDialog ?= null
        /**
         * Any dialog already open is dismissed first, so the field refers to at most one dialog.
         * The message color -1 is the ARGB int for opaque white.
         */
        fun showLoading(activity : Activity, cancelClickListener : () -> Unit){
            dismissLoading()
            loadingDialog = LoadingDialog(activity).apply {
                setMessage("自动抠图中")
                setMessageColor(-1)
                setOnCancelClickListener(CancelClickListener(cancelClickListener))
                show()
            }

        }
        /**
         * Exceptions from dismiss are printed and swallowed, and the field is cleared either way,
         * so a later showLoading starts fresh.
         */
        fun dismissLoading(){
            try {
                loadingDialog?.dismiss()
            }catch ( e : Exception){
                e.printStackTrace()
            }
            loadingDialog = null
        }
        /**
         * Closes the dialog before running the caller's lambda. The lambda in loadSegment calls
         * dismissLoading again, which then only finds a null field.
         */
        class CancelClickListener (private val cancelClickListener : () -> Unit) : View.OnClickListener{

            override fun onClick(v: View) {
                dismissLoading()
                cancelClickListener()
            }

        }
        /**
         * Builds a template with one movable, scalable image slot at the origin with full width, a
         * background color and a material layout whose width share is imageW. cropRatio is written
         * both to the window layout and to the material. The defaults give a transparent
         * "#00000000" color and a full width. For example, cropRatio 0.75 and imageW 0.6 yield a
         * material with ratio 0.75 whose layoutInfo.position.w is 0.6.
         */
        fun createBackgroundMaterial(cropRatio: Float,
                                     color: String = "#00000000",
                                     imageW: Float = 1F): PictureTemplateMaterial {
            val material = PictureTemplateMaterial()
            material.setTitle("自定义背景模版")
            material.setEffectId(0L)

            val pictureInfo = PicTmpImageInfo()
            val image = ImageInfo()
            image.setNeedCrop(false)
            image.setMovable(true)
            image.setScaleable(true)
            image.setCropRatio(-1F)

            val layout = ImageWindowLayout().apply {
                setCropRatio(cropRatio)
            }

            val layoutInfo = PicTemplateLayoutInfo()
            val pos = PositionF()
            pos.setX(0F)
            pos.setY(0F)
            pos.setW(1F)
            layoutInfo.setPosition(pos)
            layout.setLayoutInfo(layoutInfo)
            pictureInfo.setImage(image)
            pictureInfo.setWindowLayout(layout)

            val backgroundInfo = PicTemplateBackgroundInfo()
            backgroundInfo.setColor(color)

            val materialLayoutInfo = PicTemplateLayoutInfo()
            val materialPos = PositionF()
            materialPos.setW(imageW)
            materialPos.setX(0F)
            materialPos.setY(0F)
            materialLayoutInfo.setPosition(materialPos)
            // The material's own layout is fixed, while the image slot inside it is movable and
            // scalable.
            materialLayoutInfo.setMovable(false)

            material.setImageInfo(pictureInfo)
            material.setLayoutInfo(materialLayoutInfo)
            material.setBackgroundInfo(backgroundInfo)
            material.setCropRatio(cropRatio)
            return material
        }
    }

    /**
     * Renders pictureMaterial; its material container receives the outline element.
     */
    private var pictureWrapper: GPUImageViewWrapper3 ?= null
    private var topToolBar: CreateTopToolBar ?= null
    private var titleView: TextView ?= null
    /**
     * From the "result_receiver" extra. When it is null, both the cancel and the OK results are
     * skipped.
     */
    private var resultReceiver: ResultReceiver ?= null
    /**
     * Source of the image path; on done its raw path is replaced by the exported file's path.
     */
    private var editAsset: EditPhotoAsset?= null
    /**
     * Set by bindContainerView after the first template render. Segmentation success adds an
     * element only when this is non-null.
     */
    private var materialContainer: RuleLineElementContainerView ?= null
    private var strokeFragment: SegmentStrokeFragment ?= null
    private var bkgFragment: StokeBkgFragment ?= null
    /**
     * The last fragment shown in the panel. It stays set after being hidden, so the tap guards
     * test isHidden rather than null.
     */
    private var currentFragment: Fragment?= null
    /**
     * Created on segmentation success. Until then, every observer branch that touches it does
     * nothing.
     */
    private var editor: EdgeOutlineElement?= null
    private lateinit var segmentViewModel: SegmentViewModel
    private lateinit var panelLayout : View
    /**
     * Finishes this screen on a local "finish_capture" broadcast; unregistered in onDestroy.
     */
    private var finishReceiver: BroadcastReceiver ?= null
    private var withEdit = true
    private var containerListener: DecorationElementContainerView.OnElementListener ?= null

    /**
     * The order matters. editAsset must be loaded before reportPageAppear and loadSegment read its
     * path, and initObservers must run before observeViewModel because the observers are lateinit.
     * applyBitmapMaterial is posted from the worker thread, so it cannot run on the main thread
     * until onCreate has returned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pic_segment_layout)
        pictureWrapper = findViewById(R.id.image_pic_template)
        segmentViewModel = ViewModelProvider(this).get(SegmentViewModel::class.java)
        panelLayout = findViewById(R.id.panel_layout)
        resultReceiver = intent.getParcelableExtra("result_receiver")
        withEdit = intent.getBooleanExtra("withEdit", true)
        segmentViewModel.imageSource = PhotoPickerLauncher(this)
        setupTopToolBar()
        loadAssetFromIntent()
        reportPageAppear()
        loadSegment(editAsset?.getRawPath())
        bindClickListeners()
        initObservers()
        observeViewModel()
        transparentStatusBar(this)
        // Turns off fitsSystemWindows so content can draw under the transparent status bar;
        // setupTopToolBar makes room with margins instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView: View = window.decorView.findViewById(android.R.id.content)
            decorView.fitsSystemWindows = false
        }
        registerFinishReceiver()
    }

    /**
     * Any local broadcast with this action closes the screen whatever its extras, and it goes
     * through the finish override below.
     */
    private fun registerFinishReceiver() {
        finishReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finish()
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("finish_capture")
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver!!, intentFilter)
    }
    /**
     * Does nothing below Lollipop. Otherwise the window paints the status bar background, which is
     * made transparent, and layout is extended behind it while the other visibility bits are kept.
     */
    override fun transparentStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = Color.TRANSPARENT
        val decorView = activity.window.decorView
        decorView.systemUiVisibility =
            mergeFlags(decorView.systemUiVisibility,
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }

    /**
     * Clears the new bits and ORs them back in, so the result equals existFlags OR newFlags. For
     * example, 0b0101 with 0b0011 becomes 0b0100 and then 0b0111.
     */
    private fun mergeFlags(existFlags: Int, newFlags: Int): Int {
        var existFlags = existFlags
        existFlags = existFlags and newFlags.inv()
        existFlags = existFlags or newFlags
        return existFlags
    }
    /**
     * Kept as fields so that removeViewModelObservers can detach exactly these instances. The
     * paramsLiveData observer is anonymous and is cleared with removeObservers(this) instead.
     */
    private lateinit var strokeColorObserver : Observer<String?>
    private lateinit var strokeStyleObserver : Observer<Int?>
    private lateinit var strokeWidthObserver : Observer<Float?>
    private lateinit var segmentBkgObserver : Observer<String?>
    private lateinit var cropRatioObserver : Observer<Float>
    private fun initObservers(){
        // The stroke color arrives through textLiveData as a string in a form Color.parseColor
        // accepts, such as "#FF0000".
        strokeColorObserver = object: Observer<String?> {
            override fun onChanged(t: String?) {
                editor?.let {
                    it.setOutlineColor(Color.parseColor(t))
                }
            }
        }
        strokeStyleObserver = object: Observer<Int?> {
            override fun onChanged(t: Int?) {
                editor?.let {
                    // A negative index selects style 0 without reading the style table. Other
                    // values index into sampleOrder.
                    if (t!! < 0){
                        it.setOutlineMode(0)
                        return
                    }
                    val styles = SegmentViewModel.sampleOrder
                    val index = styles.get(t)
                    it.setOutlineMode(index)
                }
            }
        }
        // The background arrives through fontNameLiveData. A value starting with "#" becomes the
        // color, and a value naming an existing file becomes the path; whichever does not match is
        // set to null. resId is replaced by -1, overriding the default drawable that
        // applyCropRatio(true) sets. For example, "#FFFFFF" gives color "#FFFFFF" and path null
        // when no such file exists.
        segmentBkgObserver = object: Observer<String?> {
            override fun onChanged(t: String?) {
                pictureMaterial?.let { material ->
                    material.getBackgroundInfo().setResId(-1)
                    material.getBackgroundInfo().setColor( if (t!!.startsWith("#")) t else null)
                    material.getBackgroundInfo().setPath(if (File(t).exists()) t else null)
                }
                pictureWrapper?.updateTemplate(pictureMaterial!!, false)
            }
        }
        // The crop ratio arrives through opacityLiveData. A negative value means the source ratio
        // with the default background, zero means the source ratio while keeping the current
        // background, and any positive value is used as width over height. The element is then
        // re-fitted to the view.
        cropRatioObserver = object: Observer<Float>{
            override fun onChanged(t: Float?) {
                when{
                    t!! < 0 -> {
                        applyCropRatio(true)
                    }
                    t == 0F -> {
                        applyCropRatio(false)
                    }
                    else -> {
                        aspectRatio(t)
                    }
                }
                // Renders first so the template view's layout params reflect the new ratio before
                // the element is fitted against them.
                pictureMaterial?.let { material ->
                    pictureWrapper?.updateTemplate(material, false)
                    editor?.let {editor ->
                        val picTemplate = pictureWrapper?.picTemplate
                        val layoutParams = picTemplate?.layoutParams
                        var scaleX = 1F
                        var scaleY = 1F
                        // Each axis shrinks only when the element exceeds the view, and the
                        // smaller factor is used for both axes. For example, an 800x400 element in
                        // a 400x500 view gives scaleX 0.5, scaleY 1 and scale 0.5.
                        layoutParams?.let { params ->//保证组件宽高正常
                            if (editor.width > params.width)
                                scaleX = params.width.toFloat() / editor.width
                            if (editor.height > params.height)
                                scaleY = params.height.toFloat() / editor.height
                        }
                        // Rotation is reset and the element is re-centred in the container, so any
                        // drag or rotation is discarded on every ratio change.
                        editor.setRotation(0F)
                        editor.setScale(min(scaleY, scaleX))
                        editor.setPosX((materialContainer?.width ?: 0) / 2F)
                        editor.setPosY((materialContainer?.height ?: 0) / 2F)
                        editor.updateLayout()
                    }
                }
            }
        }
        // The stroke width arrives through scaleLiveData and goes straight to the element.
        strokeWidthObserver = object: Observer<Float?> {
            override fun onChanged(t: Float?) {
                editor?.let {
                    it.setOutlineWidth(t!!)
                }
            }
        }
    }

    /**
     * Uses this activity as the lifecycle owner, so each observer gets the current value once
     * active. The panel back button calls this again after removeViewModelObservers; clearing
     * paramsLiveData first keeps anonymous observers from stacking up.
     */
    private fun observeViewModel(){
        segmentViewModel.textLiveData.observe(this, strokeColorObserver)
        segmentViewModel.indexLiveData.observe(this, strokeStyleObserver)
        segmentViewModel.fontNameLiveData.observe(this, segmentBkgObserver)
        segmentViewModel.opacityLiveData.observe(this, cropRatioObserver)
        segmentViewModel.scaleLiveData.observe(this, strokeWidthObserver)
        segmentViewModel.paramsLiveData.removeObservers(this)
        // 恢复面板打开前保存的参数
        segmentViewModel.paramsLiveData.observe(this, Observer { params ->
            pictureMaterial?.let { material ->
                material.setCropRatio(if (params.opacity > 0) params.opacity else getCropRatio())
                material.layoutInfo.position.w = computeWidthRatio(material.cropRatio)
                material.getBackgroundInfo()?.let { backgroundInfo ->
                    val background = params.fontName
                    // The background is changed only for a non-empty value, using the same "#" or
                    // existing-file rule as segmentBkgObserver.
                    if (background != null && background.length > 0) {
                        backgroundInfo.setColor(if (params.fontName!!.startsWith("#")) params.fontName else null)
                        backgroundInfo.setPath(if (File(params.fontName).exists()) params.fontName else null)
                    }
                }
            }
            pictureMaterial?.let {
                pictureWrapper?.updateTemplate(it, false)
            }
            editor?.let {
                it.setOutlineWidth(params.scale)
                it.setOutlineMode(if (params.index < 0) 0 else SegmentViewModel.sampleOrder.get(params.index))
                params.text?.let { color ->
                    try {
                        it.setOutlineColor(Color.parseColor(color))
                    } catch (e : Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Detaches only the five field observers; the paramsLiveData observer stays until the next
     * observeViewModel call replaces it.
     */
    private fun removeViewModelObservers(){
        segmentViewModel.textLiveData.removeObserver(strokeColorObserver)
        segmentViewModel.scaleLiveData.removeObserver(strokeWidthObserver)
        segmentViewModel.indexLiveData.removeObserver(strokeStyleObserver)
        segmentViewModel.fontNameLiveData.removeObserver(segmentBkgObserver)
        segmentViewModel.opacityLiveData.removeObserver(
                cropRatioObserver
        )
    }
    /**
     * Both panel buttons follow one path. A tap is ignored while a panel fragment is visible.
     * Otherwise the panel is shown and a snapshot taken, the other fragment is hidden, and this
     * fragment is added to stroke_bkg_frame on first use or shown afterwards. Each fragment is
     * created once and reused.
     */
    private fun bindClickListeners() {
        findViewById<View>(R.id.segment_stroke_btn).setOnClickListener { _ ->
            if (currentFragment != null && !currentFragment!!.isHidden){//open fragment 不能点击
                return@setOnClickListener
            }
            showPanel()
            if (strokeFragment == null)
                strokeFragment = SegmentStrokeFragment()
            hideFragment(bkgFragment)
            strokeFragment?.let { fragment ->
                val transection = supportFragmentManager.beginTransaction()
                if (!fragment.isAdded) {
                    transection.add(R.id.stroke_bkg_frame, fragment)
                } else {
                    transection.show(fragment)
                }
                currentFragment = fragment
                // commitAllowingStateLoss commits even after the state has been saved, though the
                // change can be lost if the activity is recreated.
                transection.commitAllowingStateLoss()
            }
        }
        findViewById<View>(R.id.segment_bkg_btn).setOnClickListener { _ ->
            if (currentFragment != null && !currentFragment!!.isHidden){//open fragment 不能点击
                return@setOnClickListener
            }
            showPanel()
            if (bkgFragment == null)
                bkgFragment = StokeBkgFragment()
            hideFragment(strokeFragment)
            bkgFragment?.let { fragment ->
                val transection = supportFragmentManager.beginTransaction()
                if (!fragment.isAdded) {
                    transection.add(R.id.stroke_bkg_frame, fragment)
                } else {
                    transection.show(fragment)
                }
                currentFragment = fragment
                transection.commitAllowingStateLoss()
            }
        }
        findViewById<VIcon>(R.id.ucrop_btn_back).setColor(Color.WHITE)
        findViewById<VIcon>(R.id.ucrop_btn_ok).setColor(Color.WHITE)
        findViewById<VIcon>(R.id.segment_stroke_vicon).setColor(Color.WHITE)
        findViewById<VIcon>(R.id.segment_bkg_vicon).setColor(Color.WHITE)
        // Panel cancel calls applyPendingParams between detaching and reattaching the observers,
        // so they receive the view model's values as they stand after that call. currentFragment
        // still refers to the hidden fragment, so reportStrokeCancel can still pick the event
        // name.
        findViewById<View>(R.id.ucrop_btn_back_layout).setOnClickListener {
            panelLayout.visibility = View.GONE
            hideFragment(currentFragment)
            removeViewModelObservers()
            segmentViewModel.applyPendingParams()
            observeViewModel()
            reportStrokeCancel()
        }
        // Panel OK keeps the values the observers have already applied and only logs a save.
        findViewById<View>(R.id.ucrop_btn_ok_layout).setOnClickListener {
            hideFragment(currentFragment)
            panelLayout.visibility = View.GONE
            reportStrokeSave()
        }
    }
    /**
     * Picks the event from the type of the last shown fragment: "clickStrokeCancel" for stroke,
     * "clickBgCancel" for background, and nothing when no fragment was shown.
     */
    private fun reportStrokeCancel(){
        if (currentFragment is SegmentStrokeFragment){
            val extra = hashMapOf<String, Any?>()
            try {
                extra.put("path", editAsset?.getRawPath())
            }catch (e : java.lang.Exception){
                e.printStackTrace()
            }
            sendTrackEvent("clickStrokeCancel", extra)
        }else if (currentFragment is StokeBkgFragment){
            val extra = hashMapOf<String, Any?>()
            try {
                extra.put("path", editAsset?.getRawPath())
            }catch (e : java.lang.Exception){
                e.printStackTrace()
            }
            sendTrackEvent("clickBgCancel", extra)
        }
    }
    /**
     * Same choice as reportStrokeCancel, with the save event names.
     */
    private fun reportStrokeSave(){
        if (currentFragment is SegmentStrokeFragment){
            val extra = hashMapOf<String, Any?>()
            try {
                extra.put("path", editAsset?.getRawPath())
            }catch (e : java.lang.Exception){
                e.printStackTrace()
            }
            sendTrackEvent("clickStrokeSave", extra)
        }else if (currentFragment is StokeBkgFragment){
            val extra = hashMapOf<String, Any?>()
            try {
                extra.put("path", editAsset?.getRawPath())
            }catch (e : java.lang.Exception){
                e.printStackTrace()
            }
            sendTrackEvent("clickBgSave", extra)
        }
    }

    /**
     * Logs the current stroke, ratio label and background values from the view model at the moment
     * done is tapped.
     */
    private fun reportAppliedSegment(){
        val extra = hashMapOf<String, Any?>()
        try {
            extra.put("strokeColor", segmentViewModel.textLiveData.value)
            extra.put("strokeWidth", segmentViewModel.scaleLiveData.value)
            extra.put("strokeStyle", segmentViewModel.indexLiveData.value)
            extra.put("ratio", segmentViewModel.cropLiveData.value?.ratioString)
            extra.put("bkgColor", segmentViewModel.fontNameLiveData.value)
        }catch (e : java.lang.Exception){
            e.printStackTrace()
        }
        sendTrackEvent("appliedSegment", extra)
    }
    /**
     * The snapshot is taken on every panel opening, before the fragment appears, so it holds the
     * values from before this session's edits.
     */
    private fun showPanel() {
        panelLayout.visibility = View.VISIBLE
        segmentViewModel.snapshotParams()
    }

    /**
     * A null fragment is ignored, so callers may pass one that was never created.
     */
    private fun hideFragment(fragment: Fragment?) {
        fragment?.let {
            val transection = supportFragmentManager.beginTransaction()
            transection.hide(it)
            transection.commitAllowingStateLoss()
        }
    }

    /**
     * Stores a positive ratio and recomputes the width share. It does not render; the observer
     * does that afterwards.
     */
    private fun aspectRatio(ratio: Float) {
        pictureMaterial?.let {
            it.setCropRatio(ratio)
            it.layoutInfo.position.w = computeWidthRatio(ratio)
        }
    }

    /**
     * The template area is the full screen width and the screen height minus a fixed 121dp.
     */
    private fun getScreenSize(): Size {
        val windowWidth = ScreenUtils.getScreenWidth(this)
        val windowHeight = ScreenUtils.getScreenHeight(this) - ScreenUtils.dp2px(this, 121F)
        return Size(windowWidth, windowHeight)
    }

    /**
     * Gives the template's width share for a width-over-height ratio. When the area is wider than
     * the ratio, height is the limit and the share is height times ratio divided by width;
     * otherwise the share is 1. For example, a 1080x1920 area (0.5625) with ratio 0.5 gives
     * 960/1080 ≈ 0.889, and ratio 1 gives 1.
     */
    private fun computeWidthRatio(ratio: Float): Float {
        val layoutRatio = 1F
        val windowSize = getScreenSize()
        val windowRatio = windowSize.width.toFloat() / windowSize.height
        val widthRatio = if (windowRatio > ratio) {
            val width = windowSize.height * ratio
            val widthRatio = width / windowSize.width
            widthRatio
        } else {
            layoutRatio
        }
        Log.i("StokeBkgFragment", " current width ratio: $widthRatio")
        return widthRatio
    }

    /**
     * editAsset is still set here, so the disappear event carries the path.
     */
    override fun onDestroy() {
        super.onDestroy()
        finishReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
        dismissLoading()
        reportPageDisappear()
    }
    /**
     * True when the done button may start a new export.
     */
    var clickDone = true

    private fun reportClickSave(){
        val extra = hashMapOf<String, Any?>()
        try {
            extra.put("path", editAsset?.getRawPath())
        }catch (e : java.lang.Exception){
            e.printStackTrace()
        }
        sendTrackEvent("clickSave", extra)
    }
    private fun reportSaveSegment(savePath:String){
        val extra = hashMapOf<String, Any?>()
        try {
            extra.put("path", editAsset?.getRawPath())
            extra.put("save_path", savePath)
        }catch (e : java.lang.Exception){
            e.printStackTrace()
        }
        sendTrackEvent("saveSegment", extra)
    }
    private fun reportPageAppear() {
        val extra = hashMapOf<String, Any?>()
        try {
            extra.put("path", editAsset?.getRawPath())
        }catch (e : java.lang.Exception){
            e.printStackTrace()
        }
        sendTrackEvent("pageAppear", extra)
    }

    private fun reportPageDisappear() {
        val extra = hashMapOf<String, Any?>()
        try {
            extra.put("path", editAsset?.getRawPath())
        }catch (e : java.lang.Exception){
            e.printStackTrace()
        }
        sendTrackEvent("pageDisappear", extra)
    }
    private fun reportClickDone() {
        val extra = hashMapOf<String, Any?>()
        try {
            extra.put("path", editAsset?.getRawPath())
        }catch (e : java.lang.Exception){
            e.printStackTrace()
        }
        sendTrackEvent("clickDone", extra)
    }
    /**
     * Click events go through trackWithPage without extras; every other event goes through
     * sendTrackEvent with a map.
     */
    private fun trackClickEvent(position: String) {
        EditTracker.trackWithPage(position, "pic_segment_page")
    }

    /**
     * A null map becomes an empty one, so trackEvent always receives a map.
     */
    private fun sendTrackEvent(position: String, reportMap: Map<String, Any?>?) {
        EditTracker.trackEvent(position, "pic_segment_page", reportMap ?: hashMapOf<String, Any?>())
    }

    /**
     * When the extra is absent, editAsset stays null and loadSegment returns at once, so no image
     * is loaded.
     */
    private fun loadAssetFromIntent() {
        editAsset = intent.getParcelableExtra("ImageShowFragment_image_path")
    }

    /**
     * Back sends RESULT_CANCELED and finishes. Download saves a copy with a toast without changing
     * the result, and the right button exports and returns the result. The margins move the
     * toolbar below the status bar and the content below the toolbar, which is needed because
     * fitsSystemWindows is off.
     */
    private fun setupTopToolBar() {
        topToolBar = findViewById(R.id.image_edit_top_layout)
        topToolBar?.showBackIcon()
        topToolBar?.setLeftViewClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                sendCancelResult()
                finish()
            }
        })
        val topPadding = ScreenUtils.getStatusBarHeight(this)
        if (topPadding > 0) {
            topToolBar?.let {
                // Runs in onCreate before the first layout, so changing the params object in place
                // is enough.
                var params = it.layoutParams as FrameLayout.LayoutParams
                params.topMargin = topPadding
            }
        }
        var flayout = findViewById<RelativeLayout>(R.id.segment_content)
        var params = flayout.layoutParams as FrameLayout.LayoutParams
        // Uses the toolbar's declared layout height, since nothing has been measured yet.
        params.topMargin = topToolBar?.layoutParams?.height!! + topPadding

        titleView = TextView(this)
        titleView?.setTextColor(Color.WHITE)
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17f)
        titleView?.text = "抠图"
        titleView?.gravity = Gravity.CENTER
        titleView?.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        titleView?.maxLines = 1
        titleView?.ellipsize = TextUtils.TruncateAt.END
        topToolBar?.downloadBtn?.let {
            it.visibility = View.VISIBLE
            it.setColor(Color.WHITE)
            it.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    reportClickSave()
                    // Saves to the content uri path with a toast and no callback, so editAsset and
                    // the result are left as they were.
                    exportImage(null, true, false)
                }

            })
        }
        topToolBar?.addCenterView(titleView)
        topToolBar?.setRightViewClickable(true)
        topToolBar?.doneView?.setBackgroundResource(R.drawable.common_next_setp)
        // The applied-values event is sent right after the export starts, not after it finishes.
        topToolBar?.setRightViewClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                submitResult()
                reportAppliedSegment()
            }

        })
    }

    /**
     * Sizes the template view to the area, builds a material with the bitmap's ratio and a width
     * share from the same fit rule as computeWidthRatio, renders it and binds the container. For
     * example, a 3000x2000 image in a 1080x1600 area has area ratio 0.675, which is below 1.5, so
     * the share is 1.
     */
    private fun applyBitmapMaterial(bitmap: Bitmap, path: String? = null) {
        val windowSize = getScreenSize()
        pictureWrapper?.let {
            val layoutParams = it.layoutParams
            layoutParams.width = windowSize.getWidth()
            layoutParams.height = windowSize.getHeight()
            it.layoutParams = layoutParams
        }

        val imgWidth = bitmap.width
        val imgHeight = bitmap.height
        val windowRatio = windowSize.getWidth().toFloat() / windowSize.getHeight()
        val imgRatio = imgWidth.toFloat() / imgHeight.toFloat()
        val imgWidthRatio = if (windowRatio > imgRatio) {
            // 图像宽度小于屏幕宽度，取宽度的比例
            val width = windowSize.getHeight() * imgRatio
            val widthRatio = width / windowSize.getWidth()
            widthRatio
        } else {
            // 图像宽度大于屏幕宽度，取原大小
            1F
        }
        val material = createBackgroundMaterial(cropRatio =imgRatio, imageW =  imgWidthRatio)
        pictureMaterial = material

        // With a path, the background shows the original photo file instead of a color.
        path?.let {
            material.backgroundInfo.color = null
            material.backgroundInfo.path = it
        }
        pictureWrapper?.updateTemplate(material,false)

        bindContainerView(pictureWrapper?.getMaterialContainer())

    }
    /**
     * Shared by the observers and the export; null until applyBitmapMaterial runs on the UI
     * thread.
     */
    private var pictureMaterial : PictureTemplateMaterial ?= null

    /**
     * Shows the loading dialog, whose cancel backs out, then decodes the file on AsyncRunner and
     * stores the bitmap in the view model. It posts applyBitmapMaterial and requests an alpha mask
     * padded by 60 pixels. On success an outline element is placed where the subject sits; on
     * error a dialog offers only ways to leave.
     */
    private fun loadSegment(path: String?){
        if (path.isNullOrEmpty()){
            return
        }
        showLoading(this){
            dismissLoading()
            onBackPressed()
        }
        AsyncRunner.execute(object : Runnable{
            override fun run() {
                if (!TextUtils.isEmpty(path)){
                    val options = BitmapFactory.Options()
                    var  currentSrcBitmap = BitmapFactoryWrapper.decodeFile(this@PicSegmentActivity, path, options)
                    if (currentSrcBitmap != null) {
                        segmentViewModel.bitmap = currentSrcBitmap
                        val padding = 60
                        val requestBuilder = ImageSegment.SegmentRequestBuilder(path)
                        requestBuilder.setAlphaOnly(true)
                        requestBuilder.setPadding(padding)
                        // If the segment callback runs before this posted block, materialContainer
                        // is still null and no element is added.
                        runOnUiThread { applyBitmapMaterial(currentSrcBitmap, path) }
                        val request = requestBuilder.build()
                        ImageSegment.getDefault().segment(request, object :
                            ImageSegment.SegmentCallback {
                            override fun onSuccess(result: ImageSegment.SegmentResult) {
                                dismissLoading()
                                val birmapWidth = result.outputBitmap.width
                                val birmapHeight = result.outputBitmap.height
                                // The code treats result.bounds as fractions of the output bitmap,
                                // turns them into pixels, grows them by the padding and clamps
                                // them to the bitmap. For example, on a 1000-pixel-wide output,
                                // left 0.25 gives 190 and right 0.98 gives 1040, clamped to 1000.
                                val left = (result.bounds.left * birmapWidth - padding).coerceAtLeast(0F)
                                val top = (result.bounds.top * birmapHeight - padding).coerceAtLeast(0F)
                                val right = (result.bounds.right * birmapWidth + padding).coerceAtMost(birmapWidth.toFloat())
                                val bottom = (result.bounds.bottom * birmapHeight + padding).coerceAtMost(birmapHeight.toFloat())
                                val segmentBounds = RectF(left, top, right, bottom)

                                val containerView = materialContainer
                                if (containerView != null) {
                                    // 将抠图区域从图片坐标映射到容器坐标
                                    val turnaroundWidth = materialContainer?.width!!.toFloat()
                                    val turnaroundHeight = materialContainer?.height!!.toFloat()
                                    val segmentRect = RectF(
                                        padding.toFloat(),
                                        padding.toFloat(),
                                        (birmapWidth - padding).toFloat(),
                                        (birmapHeight - padding).toFloat()
                                    )
                                    val turnaroundMatrix = Matrix()
                                    val container = RectF(0F, 0F, turnaroundWidth, turnaroundHeight)
                                    turnaroundMatrix.setRectToRect(segmentRect, container, Matrix.ScaleToFit.CENTER)
                                    val turnaroundBounds = RectF()
                                    turnaroundMatrix.mapRect(turnaroundBounds, segmentBounds)
                                    // The element's size is the mapped box truncated to whole
                                    // pixels. Its position is the box centre, written as the
                                    // container centre plus an offset.
                                    val width = turnaroundBounds.width().toInt()
                                    val height = turnaroundBounds.height().toInt()
                                    val offsetX : Float = (turnaroundBounds.centerX() - containerView.width / 2)
                                    val offsetY : Float = (turnaroundBounds.centerY() - containerView.height / 2)
                                    val editor = EdgeOutlineElement(width, height, padding).apply {
                                        setPosX(containerView.width / 2 + offsetX)
                                        setPosY(containerView.height / 2 + offsetY)
                                        // Gets the mask, the output bitmap and a crop rectangle as
                                        // fractions of the output size; for example, left 190 on
                                        // 1000 pixels gives 0.19.
                                        setMaskBitmap(result.bitmap)
                                        setSourceBitmap(result.outputBitmap)
                                        setCropRect(
                                            RectF(
                                                segmentBounds.left / birmapWidth,
                                                segmentBounds.top / birmapHeight,
                                                segmentBounds.right / birmapWidth,
                                                segmentBounds.bottom / birmapHeight
                                            )
                                        )
                                    }
                                    containerView.addElement(editor)
                                    this@PicSegmentActivity.editor = editor
                                    // On success the background becomes the default drawable at
                                    // the source ratio, replacing the photo background from
                                    // applyBitmapMaterial.
                                    applyCropRatio(true)
                                    pictureMaterial?.let {
                                        pictureWrapper?.updateTemplate(it, false)
                                    }
                                }
                            }

                            // Both dialog buttons close it and go back, and onBackPressed also
                            // sends RESULT_CANCELED.
                            override fun onError(exception: Throwable) {
                                dismissLoading()
                                val dialog = ConfirmDialog(this@PicSegmentActivity)
                                dialog.setMessage("未识别到智能抠图区域，建议更换图片后重新尝试哦")
                                dialog.setNegativeText("取消")
                                dialog.setPositiveText("重新选图")
                                dialog.setPositiveClickListener{
                                    dialog.dismiss()
                                    onBackPressed()
                                }
                                dialog.setNegativeClickListener{
                                    dialog.dismiss()
                                    onBackPressed()
                                }
                                dialog.show()
                            }

                        })
                    }
                }
            }

        })

    }

    /**
     * Width over height of the decoded bitmap, or 1 when none is stored; for example, 1200x1600
     * gives 0.75.
     */
    private fun getCropRatio(): Float {
        val bitmap = segmentViewModel.bitmap
        bitmap?.let {
            val ratio = it.width.toFloat() / it.height.toFloat()
            return ratio
        }
        return 1f
    }

    /**
     * Resets the ratio and width share from the source bitmap when one exists. With clearBkg, the
     * color and path are cleared and the default drawable is set. Only pictureMaterial changes,
     * and callers render.
     */
    private fun applyCropRatio(clearBkg: Boolean) {
        pictureMaterial?.let {
            if (segmentViewModel.bitmap != null) {
                it.setCropRatio(getCropRatio())
                it.layoutInfo.position.w = computeWidthRatio(it.cropRatio)
            }
            if (clearBkg) {
                it.backgroundInfo.color = null
                it.backgroundInfo.path = null
                it.backgroundInfo.resId = R.drawable.segement_default_bkg
            }
        }
    }

    // 导出当前图片
    private fun exportImage(callback: ((String) -> Unit)? = null,
                            showToast: Boolean = false,
                            useDefaultPath: Boolean = false) {
        // The output file name is a millisecond timestamp. Nothing is saved when the content uri
        // cannot be created. With useDefaultPath the file goes wherever BitmapUtil2 chooses, and
        // the uri path is ignored.
        AsyncRunner.submit(object : Runnable {
            override fun run() {
                val outputFile = CacheFileManager.createPictureContentUri("${System.currentTimeMillis()}.png")
                val bitmap = BitmapMergeHelper.mergeTemplate(pictureWrapper?.picTemplate)
                if (outputFile == null) {
                    runOnUiThread { callback?.let { it("") } }
                }
                outputFile?.let {
                    val saveFile = if (useDefaultPath)
                        // Both branches pass 1280 to BitmapUtil2. The done button uses the cache
                        // branch, and download writes to the uri's path.
                        BitmapUtil2.compressPngToCache(applicationContext, bitmap, 1280)
                    else
                        BitmapUtil2.compressPng(applicationContext, bitmap, 1280, it.getPath())
                    val imgFile = File(saveFile ?: "")
                    android.util.Log.i(TAG, " saved path is : ${imgFile.absolutePath}")
                    // The callback and toast run on the UI thread. On failure, no toast is shown
                    // and the callback gets an empty path.
                    if (imgFile.exists()) {
                        val savePath = imgFile.getAbsolutePath()
                        // The save event is sent from the worker before the UI-thread callback
                        // runs.
                        reportSaveSegment(savePath)
                        runOnUiThread {
                            callback?.let { it("${imgFile.absolutePath}") }
                        }
                        if (showToast) {
                            runOnUiThread{
                                Toast.makeText(this@PicSegmentActivity,"图片保存成功！", Toast.LENGTH_LONG).show()
                            }
                        }
                    } else {
                        runOnUiThread { callback?.let { it("") } }
                    }
                }
            }
        })

    }

    private fun submitResult(){
        // The flag ignores repeated taps while an export runs. It and the done button are
        // re-enabled in onResume or when the export fails.
        if (clickDone){
            topToolBar?.setRightViewClickable(false)
            clickDone = false
            reportClickDone()
            WaitingDialogManager.showForActivity(this)
            // Exports to the cache without a toast, and an empty path means failure. On success
            // the asset's raw path becomes the PNG and the result is sent; the activity is not
            // finished here.
            exportImage({ path ->
                WaitingDialogManager.dismiss()
                if (path.isEmpty()) {
                    clickDone = true
                    topToolBar?.setRightViewClickable(true)
                    return@exportImage
                }
                editAsset?.let {
                    it.rawPath = path
                }
                sendResultData()
            }, false, true)
        }
    }

    /**
     * Also reloads the picture wrapper on every resume.
     */
    override fun onResume() {
        super.onResume()
        clickDone = true
        topToolBar?.setRightViewClickable(true)
        pictureWrapper?.reload()
    }
    /**
     * Sends RESULT_OK with "result_data" holding zero or one asset. When the view model holds a
     * background material, its effect id is added to the asset's extra ids first.
     */
    private fun sendResultData(){
        val bundle = Bundle()
        val editAssets = ArrayList<EditPhotoAsset>()
        editAsset?.let {
            editAssets.add(it)
            val bkgMaterial = segmentViewModel.backgroundLiveData.getValue()
            if (bkgMaterial != null){
                it.getAssetInfo().getExtraIds()!!.add(bkgMaterial.getEffectId())
            }
        }
        bundle.putParcelableArrayList("result_data", editAssets)
        resultReceiver?.send(Activity.RESULT_OK, bundle)
    }

    /**
     * Runs StickerHelper.init with this activity, stores the container and sets its selection,
     * blank-action and touch options. An element listener is added only when containerListener is
     * set.
     */
    private fun bindContainerView(container: RuleLineElementContainerView?) {
        StickerHelper.init(this)
        this.materialContainer = container
        container?.setNeedAutoUnSelect(false)
        materialContainer?.setDisableBlankAction(false)
        materialContainer?.setEnableTouch(true)
        containerListener?.let{
            materialContainer?.addElementListener(it)
        }
    }

    /**
     * A cancel result is sent only when a receiver exists, but the click is tracked either way.
     */
    private fun sendCancelResult() {
        if (resultReceiver != null) {
            val bundle = Bundle()
            resultReceiver?.send(Activity.RESULT_CANCELED, bundle)
        }
        trackClickEvent("clickBack")
    }
    /**
     * The loading cancel and the error dialog also come here, so each of them sends
     * RESULT_CANCELED after super runs.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        sendCancelResult()
    }

    /**
     * Every finish, including the one from the broadcast receiver, calls
     * ActivityStore.detectAppTask first.
     */
    override fun finish() {
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    /**
     * Each start path records the launch with ActivityStore after starting.
     */
    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    /**
     * Unlike the other overrides, this records before starting, and it records even when no
     * activity is started.
     */
    override fun startActivityIfNeeded(intent: Intent?, requestCode: Int, options: Bundle?): Boolean {
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }

}
