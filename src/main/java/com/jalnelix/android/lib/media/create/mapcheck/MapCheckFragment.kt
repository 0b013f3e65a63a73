/*
 * Runs a check-in screen where the user takes a photo with the camera or picks one from the album,
 * types a comment of up to 400 trimmed characters, and submits it. Submitting adds a watermark
 * with the address to the image, uploads it, publishes a feed entry, then returns the URL and text
 * to the host activity and finishes it. captureState and photoSource are set by the capture and
 * album handlers. They drive the shutter button's look, the Done button's opacity and the checks
 * in submitState. The camera wrapper is created in onCreate, started in onStart, resumed in
 * onResume, paused in onPause and detached in onDestroy. All coroutines run in the ui scope, which
 * onDestroy cancels.
 */
package com.jalnelix.android.lib.media.create.mapcheck

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import com.fenvolin.compat.permission.OnFloatTipPermissionCallback
import com.fenvolin.compat.permission.WDPermissionCompat
import com.jalnelix.android.lib.media.CreativeFacade
import com.jalnelix.android.lib.media.base.AssetInterface
import com.jalnelix.android.lib.media.base.WDMediaAssetType
import com.jalnelix.android.lib.media.callback.AssetsCallback
import com.jalnelix.android.lib.media.create.R
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams
import com.jalnelix.android.lib.media.ugckit.camera.CameraControl
import com.jalnelix.android.lib.media.ugckit.camera.CameraRegistry
import com.jalnelix.android.lib.media.ugckit.camera.RecordCallback
import com.jalnelix.android.lib.media.ugckit.utils.CameraCrashStore
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.lib.protocol.upload.UploadException
import melrelor.bitmap2.EditTracker
import melrelor.api5.ThorMediaApi
import melrelor.upload2.AsyncUploader
import melrelor.upload2.Cancelable
import melrelor.upload2.UploadCallback2
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Serves as its own click listener and as the camera's RecordCallback, so capture results come
 * back to onRecordComplete and onRecordCancel here.
 */
class MapCheckFragment : Fragment(), View.OnClickListener, RecordCallback {
    /**
     * Assigned only in initCamera during onCreate. Every lifecycle method after that uses it, so
     * initCamera must stay ahead of them.
     */
    private lateinit var cameraWrapper: CameraControl

    /**
     * Each view is looked up through requireView() the first time it is read, so reading one
     * before onCreateView throws. Once found, the view is cached and these fields are not reset in
     * onDestroyView.
     */
    private val btnBack by lazy { requireView().findViewById<View>(R.id.btn_back) }
    private val btnTakePhoto by lazy { requireView().findViewById<MapCheckTakeButton>(R.id.btn_take_photo) }
    private val btnAlbum by lazy { requireView().findViewById<TextView>(R.id.btn_album) }
    private val btnDone by lazy { requireView().findViewById<TextView>(R.id.btn_done) }
    private val inputArea by lazy { requireView().findViewById<EditText>(R.id.input_area) }
    private val charCounter by lazy { requireView().findViewById<TextView>(R.id.text_char_counter) }
    private val scrollView by lazy { requireView().findViewById<NestedScrollView>(R.id.scroll_view) }
    private val selectedImageView by lazy { requireView().findViewById<ImageView>(R.id.selected_image_view) }
    private val videoContainer by lazy { requireView().findViewById<FrameLayout>(R.id.video_content) }
    private val viewfinder by lazy { requireView().findViewById<View>(R.id.viewfinder_border) }

    /**
     * Idle means no image, Pending is set after a camera capture and Done after an album pick.
     * refreshTakeButtonState and handleTakeClick branch on it.
     */
    private var captureState: MapCheckState = MapCheckState.Idle
    /**
     * Read through hasImage in submitState and through imagePathOrNull in submitCheckIn, so it
     * must change together with captureState.
     */
    private var photoSource: ImageSource = ImageSource.NoImage
    /**
     * Runs on the main thread. The SupervisorJob keeps one failed launch from cancelling the
     * others. Cancelling the scope in onDestroy stops pending decodes and an in-flight submit.
     */
    private val ui = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * The current upload handle. It is cancelled when the upload coroutine is cancelled and again
     * in onDestroy.
     */
    private var uploadTask: Cancelable? = null
    private var loadingDialog: MapCheckLoadingDialog? = null
    /**
     * Blocks a second submit while one is running. It is set inside the launched coroutine and
     * cleared in its finally block.
     */
    private var submitting = false

    private var authToken: String? = null
    /**
     * Used whenever the themeColor argument is missing, empty or cannot be parsed.
     */
    private var themeColor: Int = 0xFF00CCFF.toInt()
    private var addressName: String? = null
    private var poiId: String? = null

    companion object {
        /**
         * Compared against the trimmed text length. For example, 405 characters shows -5 on the
         * counter and makes submitState report CommentTooLong.
         */
        private const val MAX_TEXT_LENGTH = 400
    }

    /**
     * readArguments runs first so the fields hold argument values, and initCamera must come before
     * prepareRecord because it assigns cameraWrapper. No permission is requested here; without
     * permission the prepare step is skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
        initCamera()
        if (hasCameraPermission()) {
            cameraWrapper.prepareRecord(requireActivity(), 1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.wd_creative_fragment_map_check_take_photo, container, false)

    /**
     * Before the first layout the views have zero height. The listener removes itself on its first
     * call, so the input height is computed once from measured sizes and the keyboard listener is
     * installed once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupCameraPreview()
        applyThemeColors()
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                adjustInputHeight()
                installKeyboardListener()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // May start a permission request. When the request is granted, the camera is started
        // through reopenCamera instead.
        openCameraIfGranted()
    }

    override fun onResume() {
        super.onResume()
        // Attaches the preview if it is still missing, then resumes the camera. The back key
        // listener is installed again on every resume.
        resumeCamera()
        installBackKeyListener()
        resumeCameraSession()
    }

    override fun onPause() {
        super.onPause()
        cameraWrapper.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Calls startRecordWithMode with mode 1 whenever camera permission is held.
        if (hasCameraPermission()) {
            cameraWrapper.startRecordWithMode(requireActivity(), 1)
        }
    }

    override fun onDestroyView() {
        // Removed before super so the activity's decor view can still be reached.
        removeKeyboardListener()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scope is cancelled first, so coroutines stop before the camera listeners are
        // detached. Errors from unregisterListeners are printed and not rethrown.
        ui.cancel()
        try {
            cameraWrapper.unregisterListeners()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        uploadTask?.cancel()
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * Without arguments every field keeps its default, and missing string keys leave fields null.
     * Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws on anything else.
     */
    private fun readArguments() {
        val args = arguments ?: return
        authToken = args.getString("auth")
        val color = args.getString("themeColor")
        try {
            if (!TextUtils.isEmpty(color)) {
                themeColor = Color.parseColor(color)
            }
        } catch (e: Throwable) {
            // An unparsable color keeps the default theme color.
        }
        addressName = args.getString("addressName")
        poiId = args.getString("poiId")
    }

    private fun initCamera() {
        // activity may be null at this point, and the wrapper is created with the CAMERA
        // permission name. The apply block registers this fragment as the record callback, and a
        // capture event is tracked afterwards.
        cameraWrapper = CameraRegistry.createCamera(activity, Manifest.permission.CAMERA).apply {
            openCamera()
            setAspectRatio3(1)
            setRecordCallback(this@MapCheckFragment)
        }
        EditTracker.trackCapture("camera", mapOf("type" to "photo"))
    }

    private fun setupViews() {
        setOnClickListeners(arrayOf(btnBack, btnTakePhoto, btnAlbum, btnDone), this)
        // Run once at setup so Done starts dimmed, because no image is chosen yet.
        updateSubmitAlpha()
        setupTextInput()
    }

    private fun setupTextInput() {
        inputArea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Only the trimmed text is counted, so "  ab  " counts as 2 and leading or
                // trailing spaces never trigger the limit.
                val len = s?.toString()?.trim()?.length ?: 0
                updateCharCountView(len)
                updateSubmitAlpha()
            }
        })

        // Lets the input scroll its own text instead of the outer scroll view.
        inputArea.setOnTouchListener { v, event ->
            if (v.id == R.id.input_area) {
                // While the input can scroll either way, the parent is told not to intercept, so a
                // drag scrolls the text. On ACTION_UP that request is released so the outer view
                // can scroll on the next gesture.
                val canScroll = v.canScrollVertically(1) || v.canScrollVertically(-1)
                v.parent.requestDisallowInterceptTouchEvent(canScroll)
                if (event.action == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false lets the EditText handle the touch itself, including cursor
            // placement and its own scrolling.
            false
        }
    }

    /**
     * Returns early when the fragment is detached. reopenCamera calls this again after permission
     * is granted, so the preview is attached even when the view was created without permission.
     */
    private fun setupCameraPreview() {
        activity ?: return
        if (!isAdded) return

        videoContainer.setBackgroundColor(Color.BLACK)
        if (hasCameraPermission()) {
            attachCameraView()
        }
    }

    private fun attachCameraView() {
        // The childCount check stops a second preview being added, since onResume,
        // setupCameraPreview and reopenCamera all call this. If attachPreview returns null,
        // nothing is added.
        if (videoContainer.childCount > 0) return
        cameraWrapper.attachPreview(videoContainer)?.let { videoContainer.addView(it) }
    }

    private fun applyThemeColors() {
        // The root background is the theme color passed to withAlphaPercent with 10. The
        // viewfinder stroke and the Done gradient use the theme color itself.
        view?.setBackgroundColor(withAlphaPercent(themeColor, 10))
        val strokeWidth = resources.getDimensionPixelSize(R.dimen.map_check_viewfinder_border_stroke_width)
        viewfinder.setStrokeColor(themeColor, strokeWidth)
        btnDone.setGradientBackgroundColor(themeColor)
    }

    private fun openCameraIfGranted() {
        // checkCameraPermission starts a request when permission is missing and returns false, so
        // nothing below runs until the grant callback.
        if (!checkCameraPermission()) return
        try {
            cameraWrapper.prepareRecord(requireActivity(), 1)
            closeCameraIfOpen()
            cameraWrapper.onStart()
        } catch (e: Throwable) {
            // Any failure in prepare, switch or start is recorded through reportCameraError before
            // the toast is shown.
            reportCameraError(e)
            showToast("相机权限未授权,无法正常使用")
        }
    }

    private fun resumeCamera() {
        // Never requests permission. Errors while attaching or resuming are only printed.
        if (!hasCameraPermission()) return
        try {
            attachCameraView()
            cameraWrapper.onResume()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    // Switches away from the front camera when it is active.
    private fun closeCameraIfOpen() {
        if (cameraWrapper.isFrontCamera) {
            cameraWrapper.switchCamera()
        }
    }

    private fun resumeCameraSession() {
        try {
            // Errors from applying beauty and filter are printed and do not interrupt onResume.
            cameraWrapper.applyBeautyAndFilter()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun reportCameraError(e: Throwable) {
        // Sends the exception message, the photo type and the wrapper's version, then marks the
        // camera as crashed in CameraCrashStore.
        EditTracker.trackCapture("camera_exception", mapOf(
            "open_exception" to e.message,
            "type" to "photo",
            "version" to cameraWrapper.version
        ))
        CameraCrashStore.markCameraCrashed()
    }

    override fun onRecordComplete(path: String) {
        // The file is decoded on the IO dispatcher and the views are updated back on the main
        // thread. A null bitmap from decodeFile leaves state unchanged and only shows a toast.
        ui.launch {
            val bitmap = withContext(Dispatchers.IO) {
                BitmapFactory.decodeFile(path)
            }

            if (bitmap != null) {
                photoSource = ImageSource.Camera(path)
                selectedImageView.setImageBitmap(bitmap)
                selectedImageView.visible()
                captureState = MapCheckState.Pending
                refreshTakeButtonState()
                updateSubmitAlpha()
                showToast("拍照成功")
            } else {
                showToast("图片加载失败")
            }
        }
    }

    override fun onRecordCancel() {
        showToast("拍照失败，请重试")
    }

    /**
     * All four error values are ignored, so no feedback comes from this callback.
     */
    override fun onRecordError(code: Int, message: String?, detail: String?, extra: String?) {}

    /**
     * The crop settings are serialized to JSON and passed under the extraCrop key. The flow is
     * limited to one image, and its result arrives at createAlbumCallback. Any exception is
     * printed and reported with a toast.
     */
    private fun pickAlbumImage() {
        val ctx = activity ?: return
        try {
            val extraCrop = ExtraCropModeParams().apply {
                setHasCrop(true)
                setSingleCropMode(true)
                setCropMode(4)
            }
            val passback = mapOf("extraCrop" to JSON.toJSONString(extraCrop))
            CreativeFacade.getInstance().apply {
                startCreateFlow(createBusinessConfig()
                    .setSelectMode(2)
                    .setMediaAssetType(WDMediaAssetType.IMAGE)
                    .setMaxTotalCount(1)
                    .setMaxImageCount(1)
                    .setScope("follow"))
                addAssets(ctx, WDMediaAssetType.IMAGE, passback, createAlbumCallback())
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            showToast("打开相册失败")
        }
    }

    /**
     * Every branch calls finishCreateFlow, so the create flow is closed on success, failure and
     * cancel alike.
     */
    private fun createAlbumCallback(): AssetsCallback = object : AssetsCallback {
        override fun onResult(assets: MutableList<out AssetInterface>?) {
            (assets?.firstOrNull() as EditPhotoAsset?)?.let { asset ->
                val path = asset.newLocalPath ?: asset.cropPath ?: asset.rawPath
                // The first non-null of newLocalPath, cropPath and rawPath is used. If all three
                // are null nothing is selected, but the flow is still finished.
                path?.let(::onAlbumImageSelected)
            }
            CreativeFacade.getInstance().finishCreateFlow()
        }

        override fun onFailed(errCode: Int, msg: String?) {
            showToast("选择图片失败: $msg")
            CreativeFacade.getInstance().finishCreateFlow()
        }

        override fun onCancel() {
            CreativeFacade.getInstance().finishCreateFlow()
        }
    }

    /**
     * An empty path is ignored. OutOfMemoryError is an Error and not an Exception, so it gets its
     * own catch before the general one.
     */
    private fun onAlbumImageSelected(path: String) {
        if (path.isEmpty()) return
        ui.launch {
            try {
                val bitmap = withContext(Dispatchers.IO) {
                    BitmapFactory.decodeFile(path)
                }

                if (bitmap != null) {
                    selectedImageView.setImageBitmap(bitmap)
                    selectedImageView.visible()
                    photoSource = ImageSource.Album(path)
                    captureState = MapCheckState.Done
                    refreshTakeButtonState()
                    updateSubmitAlpha()
                    showToast("已选择相册图片")
                } else {
                    showToast("图片加载失败")
                }
            } catch (oom: OutOfMemoryError) {
                oom.printStackTrace()
                showToast("图片过大，无法加载")
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("图片显示出错")
            }
        }
    }

    /**
     * Pending and Done share the dark inner circle and differ only in label. Only Idle hides the
     * image view; the capture and album handlers make it visible.
     */
    private fun refreshTakeButtonState() {
        when (captureState) {
            MapCheckState.Idle -> {
                btnTakePhoto.text = ""
                btnTakePhoto.innerCircleColor = 0xffff1f50.toInt()
                selectedImageView.gone()
            }
            MapCheckState.Pending -> {
                btnTakePhoto.text = "重拍"
                btnTakePhoto.textColor = 0xffffffff.toInt()
                btnTakePhoto.innerCircleColor = 0x99000000.toInt()
            }
            MapCheckState.Done -> {
                btnTakePhoto.text = "拍照"
                btnTakePhoto.textColor = 0xffffffff.toInt()
                btnTakePhoto.innerCircleColor = 0x99000000.toInt()
            }
        }
    }

    /**
     * Clears the image source and returns to Idle. The image view is hidden through the Idle
     * branch, and Done is dimmed because submitState now reports MissingPhoto.
     */
    private fun resetState() {
        photoSource = ImageSource.NoImage
        captureState = MapCheckState.Idle
        refreshTakeButtonState()
        updateSubmitAlpha()
    }

    private fun updateCharCountView(len: Int) {
        // The counter shows only the overflow: 412 characters shows -12, and 400 or fewer hides
        // it.
        if (len > MAX_TEXT_LENGTH) {
            charCounter.text = "-${len - MAX_TEXT_LENGTH}"
            charCounter.visible()
        } else {
            charCounter.gone()
        }
    }

    private fun updateSubmitAlpha() {
        // The button stays clickable when dimmed. A tap then reaches submitCheckIn, which shows
        // the error message instead of submitting.
        btnDone.alpha = if (submitState.isValid()) 1.0f else 0.3f
    }

    private fun installKeyboardListener() {
        val root = view ?: return
        // The returned listener is kept so removeKeyboardListener can detach it. The scroll leaves
        // 10 dp of padding around the input.
        keyboardListener = root.setupAutoScrollOnKeyboard(scrollView, inputArea, paddingDp = 10)
    }

    private fun removeKeyboardListener() {
        // The listener sits on the window's observer; by onDestroyView the fragment's view may
        // already be out of the window, so it is removed through the decor view.
        activity?.window?.decorView?.removeOnKeyboardVisibilityListener(keyboardListener)
        keyboardListener = null
    }

    /**
     * Fills the space left below the input's top, with a floor of 60 dp. For example, scroll
     * height 1200, top 300, margins 40 and 40, and button height 120 give 700; a negative result
     * at density 3 becomes 180.
     */
    private fun adjustInputHeight() {
        if (view == null) return
        val scrollH = scrollView.height
        val top = inputArea.top
        val doneH = btnDone.height
        val inputLp = inputArea.layoutParams as ViewGroup.MarginLayoutParams
        val doneLp = btnDone.layoutParams as ViewGroup.MarginLayoutParams
        val target = scrollH - top - doneLp.topMargin - doneH - doneLp.bottomMargin
        inputLp.height = maxOf((60 * resources.displayMetrics.density).toInt(), target)
        inputArea.layoutParams = inputLp
    }

    /**
     * The root must be focusable and focused to receive key events. Only ACTION_UP of BACK is
     * consumed; the key-down event returns false. It finishes the activity without calling
     * setResult.
     */
    private fun installBackKeyListener() {
        view?.let { root ->
            root.isFocusableInTouchMode = true
            root.requestFocus()
            root.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    finishActivity()
                    true
                } else false
            }
        }
    }

    /**
     * Checks run in a fixed order: photo, then empty text, then length. With no photo and empty
     * text only MissingPhoto is reported.
     */
    private val submitState: PublishError
        get() {
            val hasImage = photoSource.hasImage
            val text = inputArea.text?.toString()?.trim().orEmpty()
            return when {
                !hasImage -> PublishError.MissingPhoto
                text.isEmpty() -> PublishError.MissingComment
                text.length > MAX_TEXT_LENGTH -> PublishError.CommentTooLong
                else -> PublishError.NoError
            }
        }

    /**
     * The three steps run in sequence inside one coroutine, so a failure stops the later steps. An
     * UploadException with that code or a ThorException with a description replaces the default
     * message. The finally block always clears the flag and closes the dialog.
     */
    private fun submitCheckIn() {
        if (submitting) return
        val error = submitState
        if (!error.isValid()) {
            error.getErrorMessage()?.let(::showToast)
            return
        }
        // If no path is available, it returns before the loading dialog is shown.
        val path = photoSource.imagePathOrNull() ?: return
        showLoading()
        ui.launch {
            try {
                submitting = true
                val composed = composeImage(path, addressName ?: "")
                val url = uploadImage(composed.absolutePath)
                publishFeed(url)
            } catch (e: Exception) {
                e.printStackTrace()
                var message = "打卡异常，生成海报失败"
                if (e is UploadException && e.code == -300026) {
                    message = "网络不给力，请重试～"
                } else if (e is ThorException) {
                    e.description?.let { message = it }
                }
                showToast(message)
            } finally {
                submitting = false
                dismissLoading()
            }
        }
    }

    private suspend fun composeImage(path: String, address: String): File {
        // An empty string is passed as the address when addressName is null. The returned path
        // string is wrapped in a File.
        val watermarked = MapCheckWatermark.createWatermark(requireContext(), path, address)
        return File(watermarked)
    }

    /**
     * Bridges the callback upload into a coroutine. Success resumes with the URL and an error
     * resumes with the UploadException. Progress reports are ignored.
     */
    private suspend fun uploadImage(path: String): String = suspendCancellableCoroutine { cont ->
        val facade = CreativeFacade.getInstance()

        uploadTask = AsyncUploader.uploadImage(requireContext().applicationContext, 
            facade.currentConfig?.scope ?: "follow", // Fallback to follow scope if null
            path, object : UploadCallback2 {
                override fun onProgress(progress: Float) {}
                override fun onSuccess(url: String, originPath: String) {
                    cont.resume(url)
                }

                override fun onError(e: UploadException) {
                    cont.resumeWithException(e)
                }
            })
        // If the coroutine is cancelled, for example by the scope being cancelled, the stored
        // upload task is cancelled too.
        cont.invokeOnCancellation { uploadTask?.cancel() }
    }

    /**
     * The text is read again at publish time, so edits made during the upload are included. On
     * success the activity result is set and the activity finished before the coroutine resumes.
     */
    private suspend fun publishFeed(url: String): Unit = suspendCancellableCoroutine { cont ->
        val text = inputArea.text?.toString()?.trim().orEmpty()
        val request = AddFeedRequest().apply {
            type = 0
            content = text
            picUrls = listOf(url)
            relationType = 4
            relationId = authToken
            this.poiId = this@MapCheckFragment.poiId
        }
        val thor = ThorManager.getInstance().getService(ThorMediaApi::class.java)
        thor.addFeed(request, object : ThorCallback<AddFeedResponse>() {
            override fun onSuccess(
                status: ThorStatus,
                response: AddFeedResponse?
            ) {
                finishWithResult(url, text)
                response?.let {
                    cont.resume(Unit)
                }
            }

            override fun onFailure(e: ThorException) {
                showToast("发布动态失败，请稍后重试")
                cont.resumeWithException(e)
            }
        })
    }

    /**
     * Does nothing when detached. It returns code 0, the uploaded URL, the trimmed text and an
     * empty errorDesc with RESULT_OK.
     */
    private fun finishWithResult(url: String, originText: String) {
        val act = activity ?: return
        val result = Intent().apply {
            putExtra("code", 0)
            putExtra("url", url)
            putExtra("text", originText)
            putExtra("errorDesc", "")
        }
        act.setResult(Activity.RESULT_OK, result)
        act.finish()
    }

    override fun onClick(v: View) {
        // Matches by identity against the cached views, so a click on any other view is ignored.
        when (v) {
            btnBack -> finishActivity()
            btnTakePhoto -> handleTakeClick()
            btnAlbum -> pickAlbumImage()
            btnDone -> submitCheckIn()
        }
    }

    private fun handleTakeClick() {
        // In Idle it calls release on the wrapper. Pending and Done reset to Idle, so the next tap
        // reaches the camera branch again.
        when (captureState) {
            MapCheckState.Idle -> cameraWrapper.release()
            MapCheckState.Pending, MapCheckState.Done -> resetState()
        }
    }

    private fun finishActivity() {
        activity?.finish()
    }

    /**
     * Only checks the permission. Below API 23 there are no runtime permissions, so it returns
     * true.
     */
    private fun hasCameraPermission(): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else ActivityCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Same check as hasCameraPermission, but it also starts a request when permission is missing.
     */
    private fun checkCameraPermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val granted = ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            requestCameraPermission()
            return false
        }
        return true
    }

    private fun requestCameraPermission() {
        // The tip text comes from resources. A grant goes to reopenCamera and a denial shows a
        // toast.
        WDPermissionCompat.requestFloatTipPermissions(activity, 
            getString(R.string.request_photo_permission_tip), object : OnFloatTipPermissionCallback {
                override fun onGranted(
                    firstGrant: Boolean,
                    permissions: List<String?>?
                ) {
                    reopenCamera()
                }

                override fun onDenied(permissions: List<String?>?) {
                    showToast("Camera Permission Denied")
                }
            }, Manifest.permission.CAMERA)
    }

    /**
     * Runs the same sequence as openCameraIfGranted and also attaches the preview, which was
     * skipped if the view was created without permission. Errors are only printed.
     */
    private fun reopenCamera() {
        if (!hasCameraPermission()) return
        try {
            cameraWrapper.prepareRecord(requireActivity(), 1)
            closeCameraIfOpen()
            cameraWrapper.onStart()
            setupCameraPreview()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The dialog is created once and reused, and it is shown only when not already visible.
     */
    private fun showLoading() {
        val act = activity ?: return
        if (loadingDialog == null) {
            loadingDialog = MapCheckLoadingDialog(act).apply {
                setLoadingText("打卡中")
            }
        }
        if (loadingDialog?.isShowing == false) loadingDialog?.show()
    }

    private fun dismissLoading() {
        // Keeps the instance for the next submit. onDestroy dismisses it and drops the reference.
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }
}
