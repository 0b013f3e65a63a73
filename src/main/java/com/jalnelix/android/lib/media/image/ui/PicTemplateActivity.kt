/*
 * Runs a picture template editor: a GPU image wrapper draws the chosen template, a list fragment
 * picks templates, and the view model's LiveData delivers each chosen material. Each delivery
 * clears old stickers, applies the new template and binds its material layer as the sticker
 * container. Users fill picture slots through UserPicLayerHolder, whose callback refreshes the
 * done button. Text bubble stickers are edited through an input bar kept above the keyboard.
 * Download merges the template and writes a PNG off the main thread, while Done merges it, saves a
 * JPEG into the EditPhotoAsset and sends it through the caller's ResultReceiver before finishing.
 */
package com.jalnelix.android.lib.media.image.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.ResultReceiver
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.jalnelix.android.lib.media.base.IFilterContext
import com.jalnelix.android.lib.media.base.helper.KeyboardHeightObserver
import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity
import com.jalnelix.android.lib.media.base.ui.widget.CreateTopToolBar
import com.jalnelix.android.lib.media.base.util.BitmapUtil2
import com.jalnelix.android.lib.media.base.util.AsyncRunner
import com.jalnelix.android.lib.media.base.util.CacheFileManager
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.base.widget.ConfirmDialog
import com.jalnelix.android.lib.media.image.ImageEditConfig
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset
import com.jalnelix.android.lib.media.image.data.FilterContext
import com.jalnelix.android.lib.media.image.ui.pic_template.PicChanger
import com.jalnelix.android.lib.media.image.ui.pic_template.PicTemplateLauncher
import com.jalnelix.android.lib.media.image.ui.widget.GPUImageViewWrapper3
import com.jalnelix.android.lib.media.image.ui.widget.PicElement
import com.jalnelix.android.lib.media.image.ui.widget.pic_template.UserPicLayerHolder
import com.jalnelix.android.lib.media.imagebox.R
import com.jalnelix.android.lib.media.materialbox.model.BizPicTemplateMaterial
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView
import com.jalnelix.android.lib.media.ugckit.sticker.ElementContainerView
import com.jalnelix.android.lib.media.ugckit.sticker.OperateTipModel
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement
import com.jalnelix.android.lib.media.ugckit.sticker.StickerHelper
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.PicTemplateFragment
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.PicTemplateViewModel
import com.vidan.android.navtomain.ActivityStore
import melrelor.bitmap2.EditTracker
import melrelor.imagefilter.BitmapMergeHelper
import melrelor.overlay.FontBubbleSticker

import java.io.File

/**
 * Implements PicSelectorFactory so picture slots can get a picker from createUserPicSelector,
 * which always hands out the one PicTemplateLauncher held in userPicSelector.
 */
class PicTemplateActivity : CreateBaseActivity(), PicSelectorFactory {
    /**
     * Holds the current template; most methods null-check it and do nothing when it is missing.
     */
    private var gpuImageViewWrapper3: GPUImageViewWrapper3? = null
    private var mMaterialContainer: RuleLineElementContainerView? = null
    /**
     * Bubble sticker whose text the input bar edits; only openBubbleEditor assigns it, and it
     * stays set after editing ends.
     */
    private var selectedSticker: StickerElement? = null
    private var keyboardHelper: KeyboardHeightObserver? = null
    private var mEditBubbleLayout: LinearLayout? = null
    private var commentEditText: EditText? = null
    private var picTmpViewModel: PicTemplateViewModel? = null
    private var topToolBar: CreateTopToolBar? = null
    private var mTitleView: TextView? = null
    /**
     * Read from the "result_receiver" extra; gets RESULT_OK with the edited asset, or
     * RESULT_CANCELED with an empty bundle.
     */
    private var resultReceiver: ResultReceiver? = null
    /**
     * Comes from the intent and may be null; attachEditedAsset creates one from the saved path in
     * that case.
     */
    private var editAsset: EditPhotoAsset? = null
    private var activityName: String? = null
    /**
     * When non-null, setupMaterialContainer installs it instead of the default bubble-opening
     * listener.
     */
    private var elementClickListener: ElementContainerView.ElementClickListener? = null
    private var picTemplateFragment: PicTemplateFragment? = null
    private var userPicSelector: PicTemplateLauncher = PicTemplateLauncher(this)
    /**
     * -1 means the intent carried no "activity_type"; it goes into every tracking map and the
     * fragment arguments.
     */
    private var activityType: Long = -1

    /**
     * Extras are read before the fragment is shown because its arguments carry activityType. The
     * observer is registered before the top bar is built, but LiveData only delivers once the
     * activity is started, so topToolBar and mTitleView exist by then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pic_template_layout)
        val wrapper = findViewById<GPUImageViewWrapper3>(R.id.image_pic_template)
        gpuImageViewWrapper3 = wrapper
        // The trailing lambda lets the holder re-run updateDoneButtonState when the slots change.
        val userPicSelectLayerHolder = UserPicLayerHolder(this, wrapper, this) { this.updateDoneButtonState() }
        gpuImageViewWrapper3?.userPicSelectLayerHolder = userPicSelectLayerHolder
        readIntentExtras()
        showPicTemplateFragment()
        setupCommentInput()
        StickerHelper.init(this)
        picTmpViewModel = ViewModelProvider(this).get(PicTemplateViewModel::class.java)
        // Runs for each material the fragment selects; clearElements still sees the previous
        // container because mMaterialContainer is only replaced by setupMaterialContainer
        // afterwards.
        picTmpViewModel?.materialLiveData?.observe(this, Observer<BizPicTemplateMaterial> {
            clearElements()
            gpuImageViewWrapper3?.updateTemplate(it.pictureTemplateMaterial)
            setupMaterialContainer(gpuImageViewWrapper3?.picTemplate?.materialLayer)
            findViewById<View>(R.id.loadingView).setVisibility(View.GONE)
            updateDoneButtonState()
            // A template with an empty title keeps the activity name set in setupTopToolBar.
            if (it.pictureTemplateMaterial != null && !TextUtils.isEmpty(it.pictureTemplateMaterial.title) && mTitleView != null) {
                mTitleView?.text = it.pictureTemplateMaterial.title
            }
        })
        setupImmersiveBar()
        setupTopToolBar()
        resultReceiver = intent.getParcelableExtra("result_receiver")
        trackPageAppear()
    }

    /**
     * Ends the page-appear/page-disappear tracking pair started in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        trackPageDisappear()
    }

    /**
     * Like the other track helpers, builds a map of activity_type and activity_name and passes it
     * to trackEvent under the page "pic_template_page".
     */
    private fun trackClickSave() {
        val pras = HashMap<String, Any?>()
        try {
            pras["activity_type"] = activityType
            pras["activity_name"] = activityName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        trackEvent("clickSave", pras)
    }

    /**
     * Adds the saved file path and, once a material has been delivered, its title to the usual
     * tracking fields.
     */
    private fun trackSaveTemplate(path: String) {
        val pras = HashMap<String, Any?>()
        try {
            pras["activity_type"] = activityType
            pras["activity_name"] = activityName
            pras["save_path"] = path
            val template = picTmpViewModel?.materialLiveData?.value
            if (template != null) {
                pras["template_title"] = template.pictureTemplateMaterial.title
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        trackEvent("saveTemplate", pras)
    }

    private fun trackPageAppear() {
        val pras = HashMap<String, Any?>()
        try {
            pras["activity_type"] = activityType
            pras["activity_name"] = activityName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        trackEvent("pageAppear", pras)
    }

    private fun trackPageDisappear() {
        val pras = HashMap<String, Any?>()
        try {
            pras["activity_type"] = activityType
            pras["activity_name"] = activityName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        trackEvent("pageDisappear", pras)
    }

    private fun trackClickDone() {
        val pras = HashMap<String, Any?>()
        try {
            pras["activity_type"] = activityType
            pras["activity_name"] = activityName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        trackEvent("clickDone", pras)
    }

    /**
     * Logs a bare action with no parameters, as used for "clickBack".
     */
    private fun trackAction(action: String) {
        EditTracker.trackWithPage(action, "pic_template_page")
    }

    /**
     * A null map is replaced by an empty one, so EditTracker always receives a map.
     */
    private fun trackEvent(event: String, pras: Map<String, Any?>?) {
        var params = pras
        if (null == params) {
            params = HashMap()
        }
        EditTracker.trackEvent(event, "pic_template_page", params)
    }

    /**
     * With a template and all user pictures filled, the done view gets the next-step background
     * and the download button full alpha; otherwise only the done background changes. The right
     * view stays clickable either way, so DoneClickListener itself checks for unfilled slots. This
     * method never dims the download button again.
     */
    private fun updateDoneButtonState() {
        if (gpuImageViewWrapper3?.picTemplate != null) {
            if (gpuImageViewWrapper3 != null && gpuImageViewWrapper3?.isUserPicFilled()!!) {
                topToolBar?.setRightViewClickable(true)
                topToolBar?.getDoneView()?.setBackgroundResource(R.drawable.common_next_setp)
                if (topToolBar?.getDownloadBtn() != null) {
                    topToolBar?.getDownloadBtn()?.setClickable(true)
                    topToolBar?.getDownloadBtn()?.setAlpha(1f)
                }
            } else {
                topToolBar?.getDoneView()?.setBackgroundResource(R.drawable.pic_next_bkg)
            }
        }
    }

    /**
     * A missing "activity_type" defaults to -1, and activityName may be null.
     */
    private fun readIntentExtras() {
        editAsset = intent.getParcelableExtra("ImageShowFragment_image_path")
        activityType = intent.getLongExtra("activity_type", -1)
        activityName = intent.getStringExtra("activity_name")
        intent.getLongExtra("id", 0)
    }

    /**
     * Back sends a cancel result and finishes. The title starts as the activity name and is later
     * replaced by the template title. The download button starts at 0.4 alpha until
     * updateDoneButtonState raises it.
     */
    private fun setupTopToolBar() {
        topToolBar = findViewById(R.id.image_edit_top_layout)
        topToolBar?.setLeftViewClickListener(View.OnClickListener {
            notifyCancelled()
            finish()
        })
        mTitleView = TextView(this@PicTemplateActivity)
        // -0x1 is 0xFFFFFFFF, opaque white.
        mTitleView?.setTextColor(-0x1)
        mTitleView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
        mTitleView?.setText(activityName ?: "")
        mTitleView?.gravity = Gravity.CENTER
        // Single line with an end ellipsis, so a long title is cut rather than wrapped inside the
        // toolbar.
        mTitleView?.setLayoutParams(FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mTitleView?.setMaxLines(1)
        mTitleView?.setEllipsize(TextUtils.TruncateAt.END)
        if (topToolBar?.getDownloadBtn() != null) {
            topToolBar?.getDownloadBtn()?.setVisibility(View.VISIBLE)
            topToolBar?.getDownloadBtn()?.setColor(-0x1)
            topToolBar?.getDownloadBtn()?.setAlpha(0.4f)
            topToolBar?.getDownloadBtn()?.setOnClickListener(DownloadClickListener(this))
        }
        topToolBar?.addCenterView(mTitleView)
        topToolBar?.setRightViewClickable(true)
        topToolBar?.getDoneView()?.setBackgroundResource(R.drawable.pic_next_bkg)
        topToolBar?.setRightViewClickListener(DoneClickListener(this))
    }

    /**
     * Returns false when the wrapper is null, so a missing wrapper counts as all filled.
     */
    private fun hasUnfilledPic(): Boolean {
        return gpuImageViewWrapper3 != null && !gpuImageViewWrapper3?.isUserPicFilled()!!
    }

    /**
     * Cancel only dismisses; confirm runs the action and then dismisses. Both click listeners use
     * it with different messages.
     */
    private fun showPublishDialog(message: String, onConfirm: () -> Unit): ConfirmDialog {
        val dialog = ConfirmDialog(this)
        dialog.setTitle(getString(R.string.imagebox_template_not_replace_holder_pic))
        dialog.setConfirmText(getString(R.string.imagebox_template_not_replace_confirm))
        dialog.setMessage(message)
        dialog.setCancelListener(View.OnClickListener { dialog.dismiss() })
        dialog.setConfirmListener(View.OnClickListener {
            onConfirm()
            dialog.dismiss()
        })
        dialog.show()
        return dialog
    }

    /**
     * Runs on a background thread. The name is the material title plus ".png", so a null title
     * gives "null.png". The merged bitmap is written as a PNG capped by 1024 to the content URI's
     * path, and tracking and the toast happen only when the file exists.
     */
    private fun savePicTemplate() {
        AsyncRunner.runAsync(Runnable {
            val fileName = gpuImageViewWrapper3?.picTemplate?.material?.title + ".png"
            val uri = CacheFileManager.createPictureContentUri(fileName)
            val mergedBitmap = BitmapMergeHelper.mergeTemplate(gpuImageViewWrapper3?.picTemplate)
            val path = BitmapUtil2.compressPng(applicationContext, mergedBitmap, 1024, uri.path)
            val file = File(path)
            Log.i(TAG, " saved path is : " + file.absolutePath)
            if (file.exists()) {
                trackSaveTemplate(file.absolutePath)
                // Toasts must be shown on the main thread, so it is posted back from the worker.
                runOnUiThread(Runnable {
                    Toast.makeText(this@PicTemplateActivity, "图片保存成功！", Toast.LENGTH_LONG).show()
                })
            }
        })
    }

    /**
     * The asset must be attached before sendResultAndFinish, or the result would lack the new path
     * and material ids.
     */
    private fun completeEditing() {
        attachEditedAsset()
        trackClickDone()
        sendResultAndFinish()
    }

    /**
     * Reloads the wrapper on every resume, including the return from a picture picker.
     */
    override fun onResume() {
        super.onResume()
        gpuImageViewWrapper3?.reload()
    }

    /**
     * Merges the template, saves it as JPEG, creates the asset if none came in and stores the path
     * when non-empty. It adds the material's effectId and, if the user picture layer's filter is a
     * FilterContext, stores it as the filter info and adds its identifier as another material id.
     * Any exception is printed and swallowed, so completeEditing still sends a result.
     */
    private fun attachEditedAsset() {
        try {
            val bitmap = BitmapMergeHelper.mergeTemplate(gpuImageViewWrapper3?.picTemplate)
            val savedPath = saveTemplateBitmap(bitmap)
            if (editAsset == null) {
                editAsset = EditPhotoAsset(savedPath)
            }
            if (!TextUtils.isEmpty(savedPath)) {
                editAsset?.newLocalPath = savedPath
            }
            val materialId = picTmpViewModel?.materialLiveData?.value?.pictureTemplateMaterial?.effectId
            if (materialId != null) {
                editAsset?.assetInfo?.addMaterialId(materialId)
            }
            val picTemplate = gpuImageViewWrapper3?.picTemplate
            val picLayer = if (picTemplate != null) picTemplate.userPicLayer else null
            val gpuImageView = picLayer?.gpuImageView
            if (gpuImageView != null) {
                val filter = gpuImageView.filter
                if (null != filter && filter is FilterContext) {
                    editAsset?.editContext?.imageInfo?.filterInfo = filter as IFilterContext
                    editAsset?.assetInfo?.addMaterialId(filter.identifer.toLong())
                }
            }
            EditEventTracker.logBizTemplateApplied(picTmpViewModel?.materialLiveData?.value!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Without a previous newLocalPath the JPEG goes to a new cache file; otherwise that path is
     * written again. Both cap size with ImageEditConfig.loadMaxPhotoPixel().
     */
    private fun saveTemplateBitmap(bitmap: Bitmap): String? {
        if (TextUtils.isEmpty(editAsset?.newLocalPath)) {
            return BitmapUtil2.compressJpegToCache(this, bitmap, ImageEditConfig.loadMaxPhotoPixel())
        }
        return BitmapUtil2.compressJpeg(this, bitmap, ImageEditConfig.loadMaxPhotoPixel(), editAsset?.newLocalPath)
    }

    /**
     * The "result_data" list holds zero or one asset. Without a receiver the activity just
     * finishes.
     */
    private fun sendResultAndFinish() {
        val resultData = Bundle()
        val assetList: ArrayList<EditPhotoAsset> = ArrayList()
        if (null != editAsset) {
            assetList.add(editAsset!!)
        }
        resultData.putParcelableArrayList("result_data", assetList)
        resultReceiver?.send(Activity.RESULT_OK, resultData)
        finish()
    }

    /**
     * Auto-unselect is turned off so a tapped sticker stays selected while its bubble is being
     * edited.
     */
    private fun setupMaterialContainer(container: RuleLineElementContainerView?) {
        mMaterialContainer = container
        mMaterialContainer?.setNeedAutoUnSelect(false)
        mMaterialContainer?.setEnableTouch(true)
        val listener = elementClickListener
        if (listener != null) {
            mMaterialContainer?.setElementClickListener(listener)
            return
        }
        mMaterialContainer?.setElementClickListener(object : ElementContainerView.SimpleElementClickListener() {
            override fun onElementSelected(element: StickerElement?) {
                super.onElementSelected(element)
            }

            override fun onElementClicked(element: StickerElement?) {
                super.onElementClicked(element)
                if (element is FontBubbleSticker) {
                    openBubbleEditor(element as FontBubbleSticker)
                }
            }

            override fun onElementReleased(element: StickerElement?) {
                super.onElementReleased(element)
            }

            // Refreshes on every touch event so a dragged sticker is redrawn as it moves.
            override fun onElementTouched(element: StickerElement?, event: MotionEvent?) {
                super.onElementTouched(element, event)
                mMaterialContainer?.refreshElements()
            }

            // An operate tip that is itself a bubble sticker opens the same editor as a click on
            // the sticker.
            override fun onOperateTipClicked(operateTipModel: OperateTipModel?) {
                super.onOperateTipClicked(operateTipModel)
                if (operateTipModel is FontBubbleSticker) {
                    openBubbleEditor(operateTipModel as FontBubbleSticker)
                }
            }
        })
    }

    /**
     * The cancel result is sent only if a receiver exists, but "clickBack" is tracked either way.
     */
    private fun notifyCancelled() {
        if (resultReceiver != null) {
            val resultData = Bundle()
            resultReceiver?.send(Activity.RESULT_CANCELED, resultData)
        }
        trackAction("clickBack")
    }

    /**
     * super runs first, so the cancel result is sent after finishing has begun.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        notifyCancelled()
    }

    private fun setupImmersiveBar() {
        // Lays content out under a transparent status bar.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE; window.statusBarColor = Color.TRANSPARENT
        val statusBarHeight = ScreenUtils.getStatusBarHeight(this)
        val rootView = findViewById<View>(R.id.rootview)
        // Pads the root by the status bar height so the toolbar is not drawn under it.
        rootView.setPadding(0, statusBarHeight, 0, 0)
        // PAN is the default; openBubbleEditor switches to RESIZE while editing and submitComment
        // switches back.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    /**
     * Removes every sticker except PicElement instances from the current container. A
     * NoSuchElementException on one element is printed and the loop goes on.
     */
    private fun clearElements() {
        if (mMaterialContainer != null) {
            for (element in mMaterialContainer!!.getElementList()) {
                if (null != element && element !is PicElement) {
                    try {
                        element.detach()
                        mMaterialContainer?.removeElement(element)
                    } catch (e: NoSuchElementException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun showPicTemplateFragment() {
        // The fragment is created once and reused, and its arguments are replaced on every call.
        // One restored from saved state is kept as it is and not added again.
        // Any exception from the add or commit is printed, and the list is then not shown.
        if (picTemplateFragment == null) {
            val restored = supportFragmentManager.findFragmentById(R.id.pic_template_list_container) as? PicTemplateFragment
            if (restored != null) {
                picTemplateFragment = restored
                restored.enableActivityMode()
                return
            }
            picTemplateFragment = PicTemplateFragment()
            picTemplateFragment?.enableActivityMode()
        }
        // activityType is read in readIntentExtras, which onCreate runs before this.
        val args = Bundle()
        args.putLong("activity_type", activityType)
        picTemplateFragment?.setArguments(args)
        val transaction = supportFragmentManager.beginTransaction()
        // The same slide is used for enter, exit, pop-enter and pop-exit.
        transaction.setCustomAnimations(R.anim.wdv_slide_in_bottom, R.anim.wdv_slide_out_bottom, R.anim.wdv_slide_in_bottom, R.anim.wdv_slide_out_bottom)
        try {
            transaction.add(R.id.pic_template_list_container, picTemplateFragment!!)
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The IME done action and the send button both call submitComment, and each text change is
     * applied to the selected bubble as it is typed.
     */
    private fun setupCommentInput() {
        mEditBubbleLayout = findViewById(R.id.edt_comment_content)
        mEditBubbleLayout?.setBackgroundColor(Color.BLACK)
        commentEditText = findViewById(R.id.edt_comment_input)
        val send = findViewById<View>(R.id.tv_comment_send)
        send.setVisibility(View.VISIBLE)
        commentEditText?.setImeOptions(EditorInfo.IME_ACTION_DONE)
        commentEditText?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitComment()
                true
            } else {
                false
            }
        }
        // Only afterTextChanged is used; it passes the whole current text on each edit.
        commentEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                updateBubbleText(editable.toString())
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        send.setOnClickListener(View.OnClickListener { submitComment() })
        setupKeyboardHelper()
    }

    /**
     * Keeps the bubble input bar above the keyboard while it is showing and hides the bar when the
     * keyboard closes.
     */
    private fun setupKeyboardHelper() {
        keyboardHelper = KeyboardHeightObserver(this)
        keyboardHelper?.setListener(object : KeyboardHeightObserver.KeyboardListener {
            override fun onKeyboardShown(calculateKeyboardHeight: Int) {
                if (mEditBubbleLayout != null && mEditBubbleLayout?.getVisibility() == View.VISIBLE) {
                    // keep the bubble edit bar just above the keyboard
                    val layoutParams = mEditBubbleLayout?.getLayoutParams()!!
                    if (layoutParams is FrameLayout.LayoutParams) {
                        layoutParams.gravity = Gravity.BOTTOM

                    }
                    if (layoutParams is ViewGroup.MarginLayoutParams) {

                        // For example, an 800 px keyboard gives an 800 px bottom margin, putting
                        // the bar's bottom edge on the keyboard's top.
                        layoutParams.bottomMargin = calculateKeyboardHeight

                    }
                    mEditBubbleLayout?.setLayoutParams(layoutParams)
                }
            }

            // Hiding the bar here ends editing even without submit; the watcher has already
            // written the text to the sticker.
            override fun onKeyboardHidden(keyboardHeightInPx: Int) {
                if (null == mEditBubbleLayout) {
                    return
                }
                if (mEditBubbleLayout != null && mEditBubbleLayout?.getVisibility() == View.VISIBLE) {
                    mEditBubbleLayout?.setVisibility(View.GONE)
                }
            }
        })
    }

    /**
     * Shows the bar, switches to RESIZE, selects the sticker, loads its text with the cursor at
     * the end and opens the keyboard. Setting the text fires the watcher, which writes the same
     * text back.
     */
    private fun openBubbleEditor(bubbleSticker: FontBubbleSticker) {
        mEditBubbleLayout?.setVisibility(View.VISIBLE)
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        selectedSticker = bubbleSticker
        commentEditText?.setScrollContainer(true)
        val comment = bubbleSticker.getParams().text
        commentEditText?.setText(comment)
        commentEditText?.setSelection(comment.length)
        commentEditText?.requestFocus()
        commentEditText?.let { showKeyboard(it) }
    }

    private fun showKeyboard(text: EditText) {
        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT marks the request as not explicitly asked for by the user.
        imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard(text: EditText) {
        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // If the HIDE_NOT_ALWAYS request is not honoured it is retried with HIDE_IMPLICIT_ONLY.
        if (!imm.hideSoftInputFromWindow(text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)) {
            imm.hideSoftInputFromWindow(text.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY)
        }
    }

    /**
     * Restores PAN and hides the keyboard first. With empty text it returns before hiding the bar
     * or refreshing, leaving the sticker with the hint text set by the watcher.
     */
    private fun submitComment() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        if (commentEditText != null) {
            hideKeyboard(commentEditText!!)
        }
        val text = commentEditText?.getText()
        if (!TextUtils.isEmpty(text)) {
            updateBubbleText(text.toString())
        } else {
            return
        }
        mEditBubbleLayout?.setVisibility(View.GONE)
        mMaterialContainer?.refreshElements()
    }

    /**
     * Empty text puts the hint back on the input; the sticker then gets its bubble's own hint text
     * through applyBubbleText.
     */
    private fun updateBubbleText(text: String) {
        if (text.length == 0) {
            commentEditText?.setHint(com.jalnelix.android.lib.media.ugckit.R.string.wdv_edit_hint)
        }
        if (selectedSticker != null) {
            // openBubbleEditor is the only place that sets selectedSticker, and it always passes a
            // FontBubbleSticker.
            applyBubbleText((selectedSticker as FontBubbleSticker), text)
        }
    }

    /**
     * Non-empty text is stored in the sticker's params. Empty text stores the bubble info's text
     * hint instead, so a fully cleared bubble shows its hint rather than nothing. Either way
     * setText redraws it.
     */
    private fun applyBubbleText(sticker: FontBubbleSticker, text: String) {
        val params = sticker.getParams()
        if (!TextUtils.isEmpty(text)) {
            params.text = text
        } else {
            val bubbleInfo = params.wordParamsInfo.getBubbleInfo()
            params.text = bubbleInfo.getTextHint()
        }
        sticker.setText(params.text)
    }

    /**
     * The same launcher is reused, so each call replaces its listener and only the latest
     * PicChanger gets picks.
     */
    override fun createUserPicSelector(changer: PicChanger): PicLayerFactory {
        if (userPicSelector == null) {
            userPicSelector = PicTemplateLauncher(this)
        }
        userPicSelector.setListener(changer)
        return userPicSelector
    }

    /**
     * ActivityStore is told before super.finish runs.
     */
    override fun finish() {
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    /**
     * Each start path reports to ActivityStore; here, and in startActivityForResult, after the
     * start, while startActivityIfNeeded reports before it.
     */
    override fun startActivities(intents: Array<Intent?>?, options: Bundle?) {
        super.startActivities(intents, options)
        ActivityStore.recordStartNext(this)
    }


    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }

    /**
     * Nested class holding the activity, whose private members Kotlin lets it reach. It tracks the
     * click, saves at once when all slots are filled, asks for confirmation when
     * isOnlyEmptyUserPic is true, and otherwise shows a toast without saving.
     */
    private class DownloadClickListener(private val activity: PicTemplateActivity) : View.OnClickListener {

        override fun onClick(v: View) {
            activity.trackClickSave()
            if (activity.hasUnfilledPic()) {
                if (null != activity.gpuImageViewWrapper3 && activity.gpuImageViewWrapper3?.isOnlyEmptyUserPic()!!) {
                    val message = activity.getString(R.string.imagebox_template_not_save_cancel)
                    activity.showPublishDialog(message) {
                        activity.savePicTemplate()
                    }
                } else {
                    Toast.makeText(activity, "要先上传图片哦", Toast.LENGTH_LONG).show()
                }
            } else {
                activity.savePicTemplate()
            }
        }
    }

    /**
     * Same checks as the download listener, but the action is completeEditing and the dialog
     * message differs; no click event is tracked here, as completeEditing tracks it.
     */
    private class DoneClickListener(private val activity: PicTemplateActivity) : View.OnClickListener {

        override fun onClick(v: View) {
            if (activity.hasUnfilledPic()) {
                if (null != activity.gpuImageViewWrapper3
                        && activity.gpuImageViewWrapper3?.isOnlyEmptyUserPic()!!) {
                    val message: String = activity.getString(R.string.imagebox_template_not_replace_cancel)
                    activity.showPublishDialog(message) {
                        activity.completeEditing()
                    }
                } else {
                    Toast.makeText(activity, "要先上传图片哦", Toast.LENGTH_LONG).show()
                }
            } else {
                activity.completeEditing()
            }
        }
    }

    companion object {
        /**
         * Tag for the save-path log in savePicTemplate.
         */
        const val TAG = "PicTemplateActivity"
    }
}
