/*
 * Shows a loading screen while a game package is checked, optionally downloaded, and then launched
 * in a separate game activity. onCreate shows only a plain white root and waits for its first
 * pre-draw before adding the video background and overlay controls and creating the view model, so
 * the first frame appears quickly. The view model drives the screen through two callbacks:
 * renderState updates text, progress and dialogs, and handleEvent handles login, finishing,
 * download progress reports and the final StartGame. Once-only flags make each lifecycle stage
 * report a single time even when events repeat. startGame passes the cache path and the merged
 * launch parameters to the chosen game activity, then finishes this one.
 */
package com.cocos.lib.jalnelix

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.cocos.lib.R
import com.cocos.lib.jalnelix.update.GameUpdateManager
import com.jalnelix.android.lib.fontmanager.TypefaceUtils
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog
import com.jalnelix.login.WdLogin
import com.vidan.android.navtomain.ActivityStore

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Also overrides finish and several start methods so that ActivityStore is told when this screen
 * leaves or opens another activity.
 */
class VDGameUpdateActivity : FragmentActivity() {

    /**
     * Assigned only in startUpdateFlow, after the first draw, so back handling and lifecycle
     * callbacks check isInitialized because they can run earlier.
     */
    private lateinit var viewModel: VDGameUpdateViewModel
    /**
     * progressText, progressBar and tipView are created in buildDeferredUi, which runs before the
     * view model exists, so renderState never sees them uninitialized.
     */
    private lateinit var progressText: TextView
    private lateinit var progressBar: GameProgressBar
    private lateinit var tipView: TextView
    private var tipJob: Job? = null
    /**
     * Index into TIPS that wraps around; with five tips, index 4 advances to 0.
     */
    private var tipIndex = 0
    private var isRetrying = false
    /**
     * Set by the first DownloadStarted; enter_game reports is_cached as its negation.
     */
    private var requiresResourceDownload = false
    /**
     * Set in onCreate and reset when a retry download starts, so duration_ms measures only the
     * current attempt.
     */
    private var loadingStartTime = 0L
    /**
     * Paired with didReportDownloadResult so each download attempt reports exactly one start and
     * at most one success or failure.
     */
    private var didReportDownloadStart = false
    private var didReportDownloadResult = false
    private var didReportEnterGame = false
    /**
     * Ensures back_confirm is reported once, whichever exit path triggers it first.
     */
    private var backConfirmReported = false
    private var rootLayout: FrameLayout? = null
    private var updateControlsOverlay: FrameLayout? = null
    private var loadingVideoBackground: GameLoadingVideoBackgroundView? = null
    /**
     * Kept as one instance so the same Runnable can be removed from the overlay in
     * revealUpdateControls and onDestroy.
     */
    private val revealUpdateControlsRunnable = Runnable { revealUpdateControls() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setupFullScreen()
        // elapsedRealtime is monotonic and unaffected by wall-clock changes, so durations stay
        // valid if the user changes the time.
        loadingStartTime = SystemClock.elapsedRealtime()

        buildLightweightUi()
        deferUntilFirstDraw {
            // The activity may be finishing or destroyed by the time the deferred action runs, for
            // example after a quick back press.
            if (!isFinishing && !isDestroyed) {
                buildDeferredUi()
                startUpdateFlow()
            }
        }
    }

    private fun startTipRotation() {
        // Runs in lifecycleScope, so the loop also stops when the activity is destroyed, besides
        // the explicit cancel calls.
        tipJob = lifecycleScope.launch {
            while (isActive) {
                // Waits before the first change so TIPS[0], set in buildDeferredUi, stays visible
                // for a full interval.
                delay(TIP_INTERVAL_MS)
                tipIndex = (tipIndex + 1) % TIPS.size
                tipView.text = TIPS[tipIndex]
            }
        }
    }

    private fun setupFullScreen() {
        VDGameSystemBarPolicy.applyUpdate(window)
    }

    private fun renderState(state: VDGameUpdateUiState) {
        if (isFinishing) return
        when (state) {
            is VDGameUpdateUiState.Message -> {
                progressText.text = state.text
            }
            is VDGameUpdateUiState.Checking -> {
                progressText.text = "正在检查更新..."
            }
            is VDGameUpdateUiState.NeedConfirm -> {
                showUpdateConfirmDialog(state.packageUrl, state.remoteVersion)
            }
            is VDGameUpdateUiState.Downloading -> {
                val v = state.percent.coerceIn(0, 100)
                // Progress never moves backward except for a reset to 0: with the bar at 40, an
                // update of 35 is ignored, but 0 (a fresh or retried download) is accepted.
                if (v >= progressBar.progress || v == 0) {
                    progressBar.progress = v
                    progressText.text = "资源下载中 $v%"
                }
            }
            is VDGameUpdateUiState.Error -> {
                showErrorDialog(state.packageUrl, state.remoteVersion, state.message)
            }
        }
    }

    private fun handleEvent(event: VDGameUpdateEvent) {
        if (isFinishing || isDestroyed) return
        when (event) {
            VDGameUpdateEvent.RequestLogin -> {
                progressText.text = "请先登录后继续"
                openLoginPage()
            }
            VDGameUpdateEvent.LoginCancelled -> {
                progressText.text = "已取消登录"
                finish()
            }
            VDGameUpdateEvent.Finish -> {
                finish()
            }
            is VDGameUpdateEvent.DownloadStarted -> {
                // Ignores repeated start events until a failure clears the flag, so one attempt
                // yields one download_start.
                if (!didReportDownloadStart) {
                    requiresResourceDownload = true
                    isRetrying = event.isRetry
                    if (event.isRetry) loadingStartTime = SystemClock.elapsedRealtime()
                    didReportDownloadStart = true
                    // Clearing the result flag lets this new attempt report its own success or
                    // failure.
                    didReportDownloadResult = false
                    reportGameLifecycle("download_start", mapOf(
                        "is_retry" to event.isRetry,
                        "is_cached" to false
                    ))
                }
            }
            is VDGameUpdateEvent.DownloadSucceeded -> {
                if (!didReportDownloadResult) {
                    didReportDownloadResult = true
                    reportGameLifecycle("download_success", mapOf(
                        "is_retry" to isRetrying,
                        "duration_ms" to elapsedLoadingMs()
                    ))
                }
            }
            is VDGameUpdateEvent.DownloadFailed -> {
                if (!didReportDownloadResult) {
                    didReportDownloadResult = true
                    reportGameLifecycle("download_fail", mapOf(
                        "error_type" to errorTypeFor(event.reason),
                        "error_code" to errorCodeFor(event.reason),
                        "is_retry" to isRetrying,
                        "duration_ms" to elapsedLoadingMs()
                    ))
                }
                // Reset only on failure, so a retry's DownloadStarted is reported again; after a
                // success, later start events stay ignored.
                didReportDownloadStart = false
            }
            is VDGameUpdateEvent.StartGame -> {
                startGame(event.version)
            }
        }
    }

    private fun openLoginPage() {
        try {
            WdLogin.getInstance().jumpToLoginPage(this)
        } catch (t: Throwable) {
            Log.e(TAG, "jumpToLoginPage failed", t)
            // If the login page cannot be opened, the view model is told so it can pick the next
            // state instead of waiting for a login result.
            viewModel.onLoginLaunchFailed()
        }
    }

    /**
     * Exit reports back_confirm with reason error_cancel and finishes; Retry hands the same url
     * and version back to viewModel.retry. An IllegalStateException while showing is logged and
     * the dialog is skipped.
     */
    private fun showErrorDialog(packageUrl: String?, remoteVersion: String?, message: String) {
        if (isFinishing || isDestroyed) return
        try {
            CommonDialog.newInstance()
                .setBodyText(message)
                .setLeftButtonText("退出")
                .setCommonButtonText("重试")
                .setCanQuitClickOut(false)
                .isShowTitle(false)
                .setLeftBtnListener {
                    reportBackConfirm("error_cancel")
                    finish()
                }
                .setCommonListener {
                    viewModel.retry(this, packageUrl, remoteVersion)
                }
                .showDialog(this)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Cannot show error dialog, activity state invalid", e)
        }
    }

    /**
     * Cancel finishes without a back_confirm report; Upgrade starts the download, turning a null
     * packageUrl into an empty string first.
     */
    private fun showUpdateConfirmDialog(packageUrl: String?, remoteVersion: String?) {
        if (isFinishing || isDestroyed) return
        try {
            CommonDialog.newInstance()
                .setBodyText("请升级到最新版本哦")
                .setLeftButtonText("取消")
                .setCommonButtonText("去升级")
                .setCommonButtonTextColor(Color.parseColor("#FF1F50"))
                .setCanQuitClickOut(false)
                .isShowTitle(false)
                .setLeftBtnListener {
                    finish()
                }
                .setCommonListener {
                    viewModel.startDownload(this, packageUrl.orEmpty(), remoteVersion)
                }
                .showDialog(this)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Cannot show update confirm dialog, activity state invalid", e)
        }
    }

    /**
     * Every back press is reported as a click first; during a download the user must confirm,
     * otherwise the view model is cancelled and cleaned and the activity finishes.
     */
    override fun onBackPressed() {
        reportBackClick()
        if (this::viewModel.isInitialized && viewModel.isDownloading()) {
            showDownloadCancelDialog()
            return
        }
        if (this::viewModel.isInitialized) {
            viewModel.cancelAndClean(this)
        }
        reportBackConfirm("direct_back")
        tipJob?.cancel()
        finish()
    }

    private fun buildLightweightUi() {
        val layout = FrameLayout(this).apply { setBackgroundColor(Color.WHITE) }
        rootLayout = layout
        setContentView(layout)
    }

    /**
     * Runs the action once, just after the root's first frame: the listener removes itself on its
     * first call, and posting defers the action past that draw. Returning true lets the frame
     * draw. Nothing runs if rootLayout is null.
     */
    private fun deferUntilFirstDraw(action: () -> Unit) {
        val root = rootLayout ?: return
        root.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Calling remove on an observer that is no longer alive throws
                // IllegalStateException, hence the isAlive check.
                if (root.viewTreeObserver.isAlive) root.viewTreeObserver.removeOnPreDrawListener(this)
                root.post { action() }
                return true
            }
        })
    }

    private fun buildDeferredUi() {
        val root = rootLayout ?: return
        val dp = resources.displayMetrics.density

        // Loading background view; its first rendered frame reveals the controls
        val videoBackground = GameLoadingVideoBackgroundView(this).apply {
            // Whichever comes first, this listener or the fallback posted at the end of this
            // method, reveals the controls.
            startDelayMs = 150L
            setOnFirstFrameRenderedListener { revealUpdateControls() }
        }
        loadingVideoBackground = videoBackground
        root.addView(videoBackground, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // Update controls overlay placed on top, hidden until revealed with an alpha animation
        val overlay = FrameLayout(this).apply {
            // Starts transparent; revealUpdateControls fades it in.
            alpha = 0f
        }
        updateControlsOverlay = overlay
        root.addView(overlay, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // The root can still report height 0 if it has not been laid out, so the display height is
        // used instead.
        val screenHeight = if (root.height > 0) root.height else resources.displayMetrics.heightPixels
        val backSize = LoadingBackButtonStyle.buttonSizePx(screenHeight)
        val back = ImageView(this).apply {
            setImageResource(R.drawable.lib_game_loading_back)
            scaleType = ImageView.ScaleType.FIT_XY
            setOnClickListener { onBackPressed() }
        }
        overlay.addView(back, FrameLayout.LayoutParams(backSize, backSize).apply {
            gravity = Gravity.TOP or Gravity.START
            leftMargin = LoadingBackButtonStyle.leftMarginPx(screenHeight)
            // The status bar height is added so the back button sits below the status bar area.
            topMargin = getStatusBarHeight() + LoadingBackButtonStyle.topMarginAfterSafeAreaPx(screenHeight)
        })

        val bottom = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding((50 * dp).toInt(), 0, (50 * dp).toInt(), (30 * dp).toInt())
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the column spans the width and hugs its
        // content at the bottom.
        overlay.addView(bottom, FrameLayout.LayoutParams(-1, -2).apply {
            gravity = Gravity.BOTTOM
        })

        tipView = TextView(this).apply {
            text = TIPS[0]; setTextColor(Color.BLACK); textSize = 13f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL); gravity = Gravity.CENTER; typeface = Typeface.DEFAULT_BOLD
        }
        bottom.addView(tipView, LinearLayout.LayoutParams(-1, -2))

        progressBar = GameProgressBar(this).apply { max = 100 }
        bottom.addView(progressBar, LinearLayout.LayoutParams(-1, (18 * dp).toInt()).apply {
            topMargin = (9 * dp).toInt()
        })

        progressText = TextView(this).apply {
            setTextColor(Color.BLACK); textSize = 17f; typeface = getBoldFontTypeFace(); gravity = Gravity.CENTER
        }
        bottom.addView(progressText, LinearLayout.LayoutParams(-2, -2).apply {
            topMargin = (9 * dp).toInt()
        })

        // Fallback: if the video never reports a first frame, the controls still appear after
        // UPDATE_CONTROLS_FALLBACK_MS (900 ms).
        overlay.postDelayed(revealUpdateControlsRunnable, UPDATE_CONTROLS_FALLBACK_MS)
    }

    private fun revealUpdateControls() {
        val overlay = updateControlsOverlay ?: return
        // Removing the pending fallback means the second of the two triggers usually finds nothing
        // to do.
        overlay.removeCallbacks(revealUpdateControlsRunnable)
        // An overlay that is already fully visible is not animated again.
        if (overlay.alpha >= 1f) return
        overlay.animate()
            .alpha(1f)
            .setDuration(160L)
            .start()
    }

    private fun startUpdateFlow() {
        // The factory receives GAME_ID and the two callbacks, which are how the view model reaches
        // this activity.
        viewModel = ViewModelProvider(
            this,
            VDGameUpdateViewModelFactory(GAME_ID, ::renderState, ::handleEvent)
        ).get(VDGameUpdateViewModel::class.java)
        // Tip rotation starts only once the deferred views exist, since it writes to tipView.
        startTipRotation()
        viewModel.start(this)
    }

    private fun getBoldFontTypeFace(): Typeface {
        // Loads a bundled font from the app's assets, falling back to Typeface.DEFAULT when the
        // load returns null.
        val context: Context = AppUtil.getAppContext().applicationContext
        val fontPath = "flutter_assets/packages/wdb_font_icon/fonts/wdb_purple_font.otf"
        val typeface = TypefaceUtils.load(context.assets, fontPath)
        return typeface ?: Typeface.DEFAULT
    }

    override fun onResume() {
        super.onResume()
        if (this::viewModel.isInitialized) viewModel.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        if (this::viewModel.isInitialized) viewModel.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Video playback pauses in onStop and resumes in onRestart, so it also stays paused while
        // the screen is only partly covered and then returns.
        loadingVideoBackground?.pausePlayback()
    }

    override fun onRestart() {
        super.onRestart()
        loadingVideoBackground?.resumePlayback()
    }

    override fun onDestroy() {
        // Tears down the view model, the tip loop, the pending reveal and the video player, then
        // drops view references so no callbacks reach a destroyed screen.
        super.onDestroy()
        if (this::viewModel.isInitialized) viewModel.cleanup()
        tipJob?.cancel()
        updateControlsOverlay?.removeCallbacks(revealUpdateControlsRunnable)
        loadingVideoBackground?.releaseNow()
        loadingVideoBackground = null
        rootLayout = null
        updateControlsOverlay = null
    }

    private fun startGame(version: String?) {
        // If VDGameStartPolicy rejects the version, an error dialog with null url and version is
        // shown instead, so its Retry passes nulls to the view model.
        if (!VDGameStartPolicy.canStart(version, false)) {
            Log.w(TAG, "skip startGame because no cached game package is available")
            showErrorDialog(null, null, "网络异常，请重试")
            return
        }
        if (!didReportEnterGame) {
            didReportEnterGame = true
            reportGameLifecycle("enter_game", mapOf(
                "is_cached" to !requiresResourceDownload,
                "has_resource_path" to (version != null)
            ))
        }
        // The launch mode read from this activity's intent selects the single-instance game
        // activity or the regular one.
        val targetActivity = if (useSingleInstanceGameActivity()) {
            VDGameSingleInstanceActivity::class.java
        } else {
            VDGameActivity::class.java
        }
        val intent = Intent(this, targetActivity)
        // The cache path extra is added only when a version is known.
        if (version != null) intent.putExtra("hot_update_cache_path", GameUpdateManager.cachePath(this, GAME_ID, version))
        intent.putExtra("cocos_launch_params_json", collectLaunchParams().toString())
        // A paused game runtime is released before the new game starts; the result is only logged.
        val released = VDGameRuntimeManager.releasePausedOwnerForNewGame()
        Log.i(TAG, "release paused cocos runtime before new game=$released target=${targetActivity.simpleName}")
        startActivity(intent)
        // Zero animation resources make the switch to the game immediate.
        overridePendingTransition(0, 0)
        finish()
    }

    private fun showDownloadCancelDialog() {
        if (isFinishing || isDestroyed) return
        try {
            CommonDialog.newInstance()
                .setBodyText("资源正在下载，确定退出吗？")
                .setLeftButtonText("继续下载")
                .setCommonButtonText("确定退出")
                .setCanQuitClickOut(false)
                .isShowTitle(false)
                .setLeftBtnListener {
                    // Continue Download only reports back_cancel; the download keeps running.
                    reportGameLifecycle("back_cancel", mapOf("is_downloading" to true))
                }
                .setCommonListener {
                    reportBackConfirm("user_confirm")
                    viewModel.cancelAndClean(this)
                    finish()
                }
                .showDialog(this)
        } catch (t: Throwable) {
            Log.w(TAG, "Cannot show download cancel dialog", t)
        }
    }

    private fun reportBackClick() {
        try {
            val properties = JSONObject()
                .put("is_downloading", this::viewModel.isInitialized && viewModel.isDownloading())
            WDUT.trackClickEvent("2101", properties, "game", null)
        } catch (t: Throwable) {
            Log.w(TAG, "report back click failed", t)
        }
    }

    private fun reportBackConfirm(reason: String) {
        if (backConfirmReported) return
        backConfirmReported = true
        reportGameLifecycle("back_confirm", mapOf(
            "is_downloading" to (this::viewModel.isInitialized && viewModel.isDownloading()),
            "exit_reason" to reason
        ))
    }

    /**
     * Copies extras into a JSON object and adds stage last, so an extras key named stage would be
     * overwritten. Failures are logged and never interrupt the flow.
     */
    private fun reportGameLifecycle(stage: String, extras: Map<String, Any>) {
        try {
            val params = JSONObject()
            extras.forEach { (key, value) ->
                params.put(key, value)
            }
            params.put("stage", stage)
            WDUT.trackExposure(params, "game", LIFECYCLE_ARG1)
        } catch (t: Throwable) {
            Log.w(TAG, "report game lifecycle failed stage=$stage", t)
        }
    }

    private fun elapsedLoadingMs(): Long {
        // Clamped at 0 so a negative difference never appears in duration_ms.
        return (SystemClock.elapsedRealtime() - loadingStartTime).coerceAtLeast(0L)
    }

    /**
     * Maps a failure reason to a numeric code for reports: network and download_failed give 1,
     * unzip_failed and extract_dir_failed give 4, and any other reason gives -1.
     */
    private fun errorCodeFor(reason: String): Int {
        return when (reason) {
            "network", "download_failed" -> 1
            "disk_space" -> 2
            "corrupted" -> 3
            "unzip_failed", "extract_dir_failed" -> 4
            "timeout" -> 5
            "api_failed" -> 6
            else -> -1
        }
    }

    /**
     * Uses the same groups as errorCodeFor, so each reason's type and code stay consistent, for
     * example corrupted gives corrupted and 3, and an unknown reason gives unknown and -1.
     */
    private fun errorTypeFor(reason: String): String {
        return when (reason) {
            "disk_space" -> "disk_space"
            "corrupted" -> "corrupted"
            "unzip_failed", "extract_dir_failed" -> "unzip_failed"
            "network", "download_failed" -> "network"
            "timeout" -> "timeout"
            "api_failed" -> "api_failed"
            else -> "unknown"
        }
    }

    private fun useSingleInstanceGameActivity(): Boolean {
        // The intent extra takes priority over a query parameter of the same name on the intent's
        // data URI.
        val mode = intent.getStringExtra(EXTRA_GAME_ACTIVITY_MODE)
            ?: intent?.data?.getQueryParameter(EXTRA_GAME_ACTIVITY_MODE)
        // Only cocos_activity picks the single-instance activity; cocos_game_view, any other value
        // or no value uses VDGameActivity.
        return mode == MODE_COCOS_ACTIVITY
    }

    private fun collectLaunchParams(): JSONObject {
        // URI parameters are kept as strings and extras as raw values; LaunchParams.merge combines
        // the two maps.
        val stringParams = linkedMapOf<String, String>()
        collectQueryParams(intent?.data, stringParams)

        val rawParams = linkedMapOf<String, Any>()
        collectExtras(intent?.extras, rawParams)
        return LaunchParams.merge(stringParams, rawParams)
    }

    private fun collectQueryParams(uri: Uri?, target: MutableMap<String, String>) {
        if (uri == null) return
        // Parameters from the query and from a query-like fragment are both appended to the same
        // map.
        LaunchParams.appendEncodedQuery(target, uri.encodedQuery)
        LaunchParams.appendEncodedQuery(
            target,
            LaunchParams.encodedQueryFromFragment(uri.encodedFragment)
        )
    }

    private fun collectExtras(bundle: Bundle?, target: MutableMap<String, Any>) {
        if (bundle == null) return
        for (key in bundle.keySet()) {
            // Extras with null values are skipped.
            val value = bundle.get(key) ?: continue
            // Keeps any incoming hot_update_cache_path out of the launch params JSON; the game
            // gets the path only from the extra that startGame sets.
            if (key == "hot_update_cache_path") continue
            target[key] = value
        }
    }

    private fun getStatusBarHeight(): Int {
        // Reads the platform status_bar_height dimension; returns 0 if the resource is not found.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    override fun finish() {
        // ActivityStore is notified before the finish takes effect.
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        // recordStartNext runs after the start call here and in startActivityForResult, but before
        // it in startActivityIfNeeded.
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }

    companion object {
        /**
         * Intent extra and URI query key that selects the game activity mode.
         */
        const val EXTRA_GAME_ACTIVITY_MODE = "game_activity_mode"
        const val EXTRA_LOAD_LOCAL_PACKAGE = "load_local_package"
        const val MODE_COCOS_ACTIVITY = "cocos_activity"
        /**
         * Only MODE_COCOS_ACTIVITY is compared in this code; this value falls into the default
         * branch.
         */
        const val MODE_COCOS_GAME_VIEW = "cocos_game_view"

        /**
         * Passed to the view model factory and used to build the package cache path in startGame.
         */
        private const val GAME_ID = "COCOS_VD"
        private const val TAG = "VDGameUpdate"
        private const val LIFECYCLE_ARG1 = "gameLifeCycle"
        private const val TIP_INTERVAL_MS = 3000L
        /**
         * Delay before the update controls are revealed if no video frame has been rendered.
         */
        private const val UPDATE_CONTROLS_FALLBACK_MS = 900L
        private val TIPS = arrayOf(
            "打造独属的温馨小天地🏡",
            "随心搭配，解锁百变形象💃🏼",
            "满满的喜欢都藏在比心里💖",
            "合拍，定格甜甜的瞬间📸",
            "选个喜欢的小动作，元气满满✨"
        )
    }
}
