/*
 * Hosts a WebView that loads an entry URL taken from a deep link's `realnameUrl` query parameter
 * or from launch extras. It intercepts navigation to spot a result URL prefix and two custom
 * result schemes, then finishes with a toast or a callback. A nested WebChromeClient stores the
 * page's file-chooser callbacks and permission requests in the activity's shared `uploadMessage` /
 * `uploadMessageAboveL` fields and `permissionRequest`, then calls `requestCameraPermission`. That
 * method either asks for CAMERA, shows a settings dialog, or hands control back to the chrome
 * client. Picker, camera and settings results return through `onActivityResult` and
 * `onRequestPermissionsResult`, which deliver or cancel the pending callback and then clear it.
 */
package com.belretra.facesdk

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.io.UnsupportedEncodingException

import com.belretra.facesdk.FaceSdk.H5CloseCallback
import com.belretra.facesdk.databinding.H5ActivityBinding as ItemSpacingDecoration
import melrelor.util.pendingFrame

/**
 * Hosts the realname / signing H5 pages in a WebView and handles their result
 * schemes, file choosing and camera permission requests.
 */
class H5Activity : AppCompatActivity() {
    companion object {
        /**
         * Passed by `startActivity` to `startActivityForResult`, and matched again in
         * `onActivityResult` to hand results to `BezierPointEvaluator`.
         */
        const val REQUEST_CODE_H5 = 17
        /**
         * Codes 11 and 12 serve both as runtime-permission request codes and as settings-screen
         * return codes. Code 12 ends in granting a page `PermissionRequest`; code 11 ends in
         * delivering a file-chooser result.
         */
        const val PERMISSION_QUEST_OLD_CAMERA_VERIFY = 11
        const val PERMISSION_QUEST_TRTC_CAMERA_VERIFY = 12
        const val FILE_CHOOSER_RESULT_CODE = 10000
        /**
         * Used by the chrome client for both camera and storage requests.
         * `onRequestPermissionsResult` has no branch for 0, so such results fall to `else` and
         * cancel the pending chooser.
         */
        const val REQUEST_PERMISSION_STORAGE = 0
        const val RECORD_VIDEO_REQUEST_CODE = 2002
        /**
         * Matched by prefix (`startsWith`) in `handleUrl`, so extra query parameters after these
         * strings still match.
         */
        const val SCHEMA_REAL = "esign://demo/realBack"
        const val SCHEMA_SIGN = "esign://demo/signBack"

        /** Notified when the WebView reaches the result URL. */
        var callback: H5CloseCallback? = null

        /** Opens the given URL; the page closes once it navigates to [resultH5Url]. */
        @JvmStatic
        fun startActivity(context: Activity, url: String, resultH5Url: String) {
            // Launched for result with `REQUEST_CODE_H5`, so the caller's `onActivityResult` sees
            // this activity finish. `resultH5Url` becomes the prefix `handleUrl` compares against.
            val intent = Intent(context, H5Activity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("resultH5Url", resultH5Url)
            context.startActivityForResult(intent, REQUEST_CODE_H5)
        }
    }

    /**
     * Assigned in `onCreate` before `setupWebView` and `handleIntent` run; touching it earlier
     * throws `UninitializedPropertyAccessException`.
     */
    private lateinit var binding: ItemSpacingDecoration
    /**
     * Remembers the capture flag across the asynchronous permission round trip. `onActivityResult`
     * and `onRequestPermissionsResult` read it back to pass on.
     */
    private var videoCapture = false
    private var chromeClient: FileChooserChromeClient? = null

    /**
     * Single-Uri callback from the legacy `openFileChooser`. It is set by the inner client and
     * reset to null once a value or null has been delivered.
     */
    var uploadMessage: ValueCallback<Uri?>? = null
    /**
     * Array callback from `onShowFileChooser`. Delivering a value and nulling it are done together
     * so the WebView is answered once per request.
     */
    var uploadMessageAboveL: ValueCallback<Array<Uri>?>? = null

    private var permissionDialog: AlertDialog? = null
    private var currentUrl: String? = ""
    /**
     * Empty until a programmatic launch sets it. `handleUrl` checks `isNotEmpty` first, because
     * every URL starts with "".
     */
    private var resultUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ItemSpacingDecoration.inflate(layoutInflater)
        setContentView(binding.root)
        // Clients and the bridge are attached before `handleIntent` issues the first `loadUrl`, so
        // the first page is already covered by them.
        setupWebView()
        handleIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing `intent` matters because `handleIntent` reads `getIntent()`; without it, a
        // relaunch would reload the original data.
        this.intent = intent
        handleIntent()
    }

    /**
     * Loads the entry URL, either from the `realnameUrl` query parameter of a
     * scheme hand-off or from the `url` extra of a programmatic launch.
     */
    private fun handleIntent() {
        val intent = intent
        val uri = intent.data
        // Deep-link path. `resultUrl` is not touched here and keeps its previous value, "" on a
        // fresh instance. A missing or empty `realnameUrl` loads nothing and leaves the activity
        // open.
        if (uri != null) {
            val realnameUrl = uri.getQueryParameter("realnameUrl")
            if (!TextUtils.isEmpty(realnameUrl)) {
                // A `startsWith("http")` test already covers "https". Any other non-empty value
                // shows a toast and closes the page instead of loading it.
                if (realnameUrl?.startsWith("http") == true || realnameUrl?.startsWith("https") == true) {
                    try {
                        realnameUrl?.let { binding.webView?.loadUrl(it) }
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                } else {
                    Toast.makeText(this, "认证完成请调用接口查询结果", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        } else {
            val url = intent.getStringExtra("url")
            resultUrl = intent.getStringExtra("resultH5Url") ?: ""
            // `alipays` links are handed to an external app. If `startActivity` throws, for
            // example when no app handles the scheme, the code falls through and loads the link in
            // the WebView.
            if (url != null && url.startsWith("alipays")) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return
                } catch (e: Exception) {
                    // fall through to the WebView load
                }
            }
            currentUrl = url
            // A null `url` extra leaves the WebView blank.
            if (url != null) binding.webView?.loadUrl(url)
        }
    }

    override fun onPause() {
        super.onPause()
        binding.webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView?.onResume()
    }

    override fun onStop() {
        super.onStop()
        binding.webView.stopLoading()
    }

    override fun onDestroy() {
        // WebView teardown is wrapped in try so that a failure there does not skip dismissing the
        // dialog. Dismissing it before the window goes away avoids a leaked-window error.
        super.onDestroy()
        try {
            binding.webView?.removeAllViews()
            binding.webView?.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        permissionDialog?.let { if (it.isShowing) it.dismiss() }
        permissionDialog = null
    }

    private fun setupWebView() {
        val jsBridge = BezierPointEvaluator.get()
        jsBridge.attach(binding.webView, this)
        binding.webView.webViewClient = object : WebViewClient() {
            // Both overloads, string-based and request-based, go through `handleUrl`, so
            // interception behaves the same on old and new API levels.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = handleUrl(view, url)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
                handleUrl(view, request?.url?.toString())

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
            }

            // The default `WebViewClient` implementation cancels the load on an SSL error.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }
        }
        // Kept in a field so `requestCameraPermission` and `onRequestPermissionsResult` can call
        // back into the same client instance that holds the pending request.
        chromeClient = FileChooserChromeClient(this)
        binding.webView.webChromeClient = chromeClient
    }

    /**
     * Loads http(s) URLs in the WebView, closing the page once the result URL is
     * reached, and handles the realname / signing result schemes and alipays links.
     */
    private fun handleUrl(view: WebView?, url: String?): Boolean {
        if (url == null) {
            return false
        }
        // Every non-null URL is reported before any routing decision, including URLs that end up
        // closing the page.
        pendingFrame.report(url)
        val uri = Uri.parse(url)
        if (uri.scheme == "http" || uri.scheme == "https") {
            if (resultUrl.isNotEmpty() && url.startsWith(resultUrl)) {
                val isPassed = uri.getBooleanQueryParameter("passed", false)
                val result = uri.getQueryParameter("result")
                if (callback != null) {
                    callback?.onClosed()
                }
                finish()
                return true
            }
            // Other http(s) URLs are loaded explicitly into the same view. Returning true means
            // the WebView does not also handle them.
            if (view != null) view.loadUrl(url)
            return true
        }
        when {
            // The page finishes only when `status=true`. A false or missing status still returns
            // true, which swallows the navigation while the page stays open.
            url.startsWith(SCHEMA_REAL) -> {
                val realbackResult = uri.getBooleanQueryParameter("status", false)
                if (realbackResult) {
                    Toast.makeText(this, "认证成功", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
            // The toast depends on which parameter is present; a `tsignCode` of "0" selects the
            // success text. The activity finishes in every case, including when neither parameter
            // appears.
            url.startsWith(SCHEMA_SIGN) -> {
                if (url.contains("signResult")) {
                    val signBackResult = uri.getBooleanQueryParameter("signResult", false)
                    Toast.makeText(this, "签署结果：  signResult = $signBackResult", Toast.LENGTH_LONG).show()
                } else if (url.contains("tsignCode")) {
                    val tsignCode = uri.getQueryParameter("tsignCode")
                    val show = if ("0" == tsignCode) "签署成功" else "签署失败"
                    Toast.makeText(this, "签署结果： $show", Toast.LENGTH_LONG).show()
                }
                finish()
            }
            // A false return lets the WebView try the URL itself when no external app accepts it.
            uri.scheme == "alipays" -> {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                } catch (e: Exception) {
                    return false
                }
            }
            else -> return false
        }
        return true
    }

    private fun cancelFileChooser() {
        // Returns early when no chooser is pending. Otherwise both callbacks receive null, which
        // tells the WebView the choice was cancelled, and are cleared.
        if (uploadMessage == null && uploadMessageAboveL == null) return
        uploadMessage?.onReceiveValue(null)
        uploadMessage = null
        uploadMessageAboveL?.onReceiveValue(null)
        uploadMessageAboveL = null
        val file = uploadMessageAboveL
        if (file != null) {
            file.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(RESULT_OK, null))
            uploadMessageAboveL = null
        } else {
            uploadMessage?.onReceiveValue(null)
            uploadMessage = null
        }
    }

    private fun handleFileChooserResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Serves only the array callback; single-Uri callers are answered directly in
        // `onActivityResult`.
        if (uploadMessageAboveL == null) return
        var results: Array<Uri>? = null
        if (resultCode == RESULT_OK && data != null) {
            val dataString = data.dataString
            val clipData = data.clipData
            // Multiple selections arrive in `clipData`. If `dataString` is also set, it replaces
            // them with a one-element array.
            if (clipData != null) {
                results = Array(clipData.itemCount) { index -> clipData.getItemAt(index).uri }
            }
            if (dataString != null) {
                results = arrayOf(Uri.parse(dataString))
            }
        }
        // `results` stays null when the result is not OK or carries no data, and the WebView
        // treats null as "nothing chosen".
        uploadMessageAboveL?.onReceiveValue(results)
        uploadMessageAboveL = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // These codes come back from the settings screen opened by `openAppSettings`. The
        // permission check is re-run whatever the `resultCode` is, so a grant made in settings
        // continues the flow.
        if (requestCode == PERMISSION_QUEST_TRTC_CAMERA_VERIFY || requestCode == PERMISSION_QUEST_OLD_CAMERA_VERIFY) {
            requestCameraPermission(requestCode == PERMISSION_QUEST_TRTC_CAMERA_VERIFY, videoCapture)
        } else if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                PERMISSION_QUEST_TRTC_CAMERA_VERIFY -> requestCameraPermission(true, videoCapture)

                PERMISSION_QUEST_OLD_CAMERA_VERIFY -> requestCameraPermission(false, videoCapture)

                // The camera app returns the recorded clip as `data.data`; that URI is wrapped as
                // a one-element array.
                RECORD_VIDEO_REQUEST_CODE -> {
                    var results: Array<Uri>? = null
                    data.data?.let { results = arrayOf(it) }
                    uploadMessageAboveL?.onReceiveValue(results)
                    uploadMessageAboveL = null
                }

                REQUEST_CODE_H5 -> {
                    if (BezierPointEvaluator.get().handleActivityResult(requestCode, resultCode, data)) return
                }

                FILE_CHOOSER_RESULT_CODE -> {
                    if (uploadMessage == null && uploadMessageAboveL == null) return
                    // The array callback takes priority. Only when it is absent does the single
                    // callback get `data.data`.
                    val result: Uri? = if (resultCode != RESULT_OK) null else data.data
                    if (uploadMessageAboveL != null) {
                        handleFileChooserResult(requestCode, resultCode, data)
                    } else if (uploadMessage != null) {
                        uploadMessage?.onReceiveValue(result)
                        uploadMessage = null
                    }
                }

                else -> {}
            }
        } else {
            cancelFileChooser()
        }
    }

    private fun requestCameraPermission(trtc: Boolean, capture: Boolean) {
        // Stored before any asynchronous request so the later result handlers can reuse it.
        videoCapture = capture
        if (checkPermissionCompat(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // On M and above the permission is requested at runtime under the code that matches
            // `trtc`. Below M it cannot be requested at runtime, so the settings dialog is shown
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    if (trtc) {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSION_QUEST_TRTC_CAMERA_VERIFY)
                    } else {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSION_QUEST_OLD_CAMERA_VERIFY)
                    }
                } else {
                    if (trtc) {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSION_QUEST_TRTC_CAMERA_VERIFY)
                    } else {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSION_QUEST_OLD_CAMERA_VERIFY)
                    }
                }
            } else if (trtc) {
                showSettingsPrompt(PERMISSION_QUEST_TRTC_CAMERA_VERIFY)
            } else {
                showSettingsPrompt(PERMISSION_QUEST_OLD_CAMERA_VERIFY)
            }
        } else {
            // When the permission is already granted: `trtc` continues the page permission
            // request, otherwise the file-chooser result is delivered with the given capture flag.
            if (trtc) {
                (chromeClient as FileChooserChromeClient?)?.grantOrGoBack()
            } else {
                (chromeClient as FileChooserChromeClient?)?.deliverFileResult(capture)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_QUEST_TRTC_CAMERA_VERIFY -> {
                // An empty `grantResults`, as for an interrupted request, is ignored on this path.
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        chromeClient?.grantOrGoBack()
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                    ) {
                        showSettingsPrompt(PERMISSION_QUEST_TRTC_CAMERA_VERIFY)
                    } else {
                        onPermissionDenied()
                    }
                }
            }

            PERMISSION_QUEST_OLD_CAMERA_VERIFY -> {
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Reuses the capture flag saved by `requestCameraPermission`, since this
                        // callback does not carry it.
                        chromeClient?.deliverFileResult(videoCapture)
                    } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        Toast.makeText(this, "请前往设置->应用->权限中打开相机权限，否则功能无法正常运行", Toast.LENGTH_LONG).show()
                        showSettingsPrompt(PERMISSION_QUEST_OLD_CAMERA_VERIFY)
                    } else {
                        cancelFileChooser()
                        onPermissionDenied()
                    }
                } else {
                    // Here an empty result cancels the pending chooser so the page is not left
                    // waiting.
                    cancelFileChooser()
                }
            }

            else -> cancelFileChooser()
        }
    }

    private fun showSettingsPrompt(requestCode: Int) {
        showSettingsDialog(requestCode)
    }

    private fun openAppSettings(requestCode: Int) {
        // Opens this app's details screen. The caller's request code is reused so the return lands
        // in the camera branch of `onActivityResult`. Nothing starts if no activity resolves the
        // intent.
        val packageURI = Uri.fromParts("package", applicationContext.packageName, null)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
        if (packageManager.resolveActivity(intent, 0) != null) {
            startActivityForResult(intent, requestCode)
        }
    }

    private fun onPermissionDenied() {
        // Besides the toast, `BezierPointEvaluator` state is reset.
        Toast.makeText(this, "用户拒绝了权限,5秒后按钮可再点击", Toast.LENGTH_SHORT).show()
        BezierPointEvaluator.get().reset()
    }

    private fun showSettingsDialog(requestCode: Int) {
        // The dialog is non-cancelable, so the user has to choose. Confirm opens settings; cancel
        // cancels the chooser and resets the bridge. Each button clears `permissionDialog` so
        // `onDestroy` does not dismiss it twice.
        permissionDialog = AlertDialog.Builder(this)
            .setTitle("权限申请提示")
            .setMessage("请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！")
            .setPositiveButton("确定") { _, _ ->
                permissionDialog?.let { if (it.isShowing) it.dismiss() }
                permissionDialog = null
                openAppSettings(requestCode)
            }
            .setNegativeButton("取消") { _, _ ->
                permissionDialog?.let { if (it.isShowing) it.dismiss() }
                permissionDialog = null
                cancelFileChooser()
                BezierPointEvaluator.get().reset()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Below M, permissions are granted at install time, so `PackageManager` reports their state.
     */
    private fun checkPermissionCompat(permission: String): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        ContextCompat.checkSelfPermission(this, permission)
    } else {
        packageManager.checkPermission(permission, packageName)
    }

    /**
     * Reaches the outer activity's upload fields directly, and uses `activity` for permission and
     * result calls.
     */
    inner class FileChooserChromeClient(private val activity: H5Activity?) : WebChromeClient() {
        private var webView: WebView? = null
        /**
         * `webView` and `fileChooserParams` are saved by `onShowFileChooser` for later use by
         * `grantOrGoBack` and `deliverFileResult`.
         */
        private var fileChooserParams: FileChooserParams? = null
        private var acceptType: String? = null
        private var permissionRequest: PermissionRequest? = null

        override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String, result: JsPromptResult): Boolean =
            super.onJsPrompt(view, url, message, defaultValue, result)

        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean =
            super.onJsConfirm(view, url, message, result)

        /**
         * The request is held, not granted, until the camera check succeeds. `grantOrGoBack` then
         * grants it.
         */
        override fun onPermissionRequest(request: PermissionRequest) {
            permissionRequest = request
            activity?.requestCameraPermission(true, false)
        }

        /**
         * Grants every resource the page asked for when a request with an origin is pending. With
         * no pending request, it navigates the saved WebView back if it has history.
         */
        fun grantOrGoBack() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (permissionRequest?.origin != null) {
                    permissionRequest?.grant(permissionRequest?.resources)
                    permissionRequest?.origin
                } else if (permissionRequest == null) {
                    val wv = webView
                    wv?.let { if (it.canGoBack()) it.goBack() }
                }
            }
        }

        /**
         * Legacy entry point. Passing `capture=true` leads `requestCameraPermission` to
         * `deliverFileResult(true)`, which uses `uploadMessage` and the stored `acceptType`.
         */
        override fun openFileChooser(callback: ValueCallback<Uri?>?, acceptType: String, extra: String?) {
            uploadMessage = callback
            this.acceptType = acceptType
            BezierPointEvaluator.get().setUploadCallback(callback)
            activity?.requestCameraPermission(false, true)
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>?>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            this.webView = webView
            uploadMessageAboveL = filePathCallback
            this.fileChooserParams = fileChooserParams
            val acceptTypes = fileChooserParams.acceptTypes
            var hasTypeVideo = false
            for (type in acceptTypes) {
                if (type.contains("video")) hasTypeVideo = true
            }
            if (hasTypeVideo) {
                BezierPointEvaluator.get().setUploadCallbackAboveL(filePathCallback)
                // If the bridge handles the request, nothing else runs. Otherwise the clip is
                // recorded directly or the camera permission is requested under code 0.
                if (BezierPointEvaluator.get().handleFileChooser(webView, uploadMessageAboveL, activity, fileChooserParams)) return true
                if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    launchVideoCapture(filePathCallback)
                } else {
                    activity?.let {
                        ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION_STORAGE)
                    }
                }
            } else {
                launchImagePicker(webView.context)
            }
            // Returning true tells the WebView that the callback will be invoked later.
            return true
        }

        /**
         * The callback is saved again so the `RECORD_VIDEO_REQUEST_CODE` result can answer it.
         */
        private fun launchVideoCapture(callback: ValueCallback<Array<Uri>?>) {
            uploadMessageAboveL = callback
            try {
                val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
                    // `EXTRA_VIDEO_QUALITY` 1 asks the camera app for high quality.
                    putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    putExtra("android.intent.extras.CAMERA_FACING", 1)
                }
                this@H5Activity.startActivityForResult(intent, RECORD_VIDEO_REQUEST_CODE)
            } catch (e: Exception) {
                e.printStackTrace()
                // If the camera intent cannot start, null is delivered and the field cleared so
                // the page is not left waiting.
                callback.onReceiveValue(null)
                uploadMessageAboveL = null
            }
        }

        private fun launchImagePicker(context: Context) {
            // From API 33 on, `READ_EXTERNAL_STORAGE` is not checked before opening the picker.
            // Below that, the picker opens only once the permission is granted, and otherwise the
            // permission is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                }
                // The chooser starts only when some activity can handle `ACTION_GET_CONTENT`.
                if (intent.resolveActivity(context.packageManager) != null) {
                    activity?.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE)
                }
            } else {
                activity?.let {
                    ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_PERMISSION_STORAGE)
                }
            }
        }

        /**
         * `true` selects the single-callback path and `false` the array path. The return value
         * reports whether the bridge took the request.
         */
        fun deliverFileResult(useUploadMessage: Boolean): Boolean {
            if (useUploadMessage) {
                if (BezierPointEvaluator.get().handleUploadCallback(uploadMessage, acceptType, activity)) return true
            } else {
                if (BezierPointEvaluator.get().handleFileChooser(webView, uploadMessageAboveL, activity, fileChooserParams)) return true
            }
            return false
        }
    }
}
