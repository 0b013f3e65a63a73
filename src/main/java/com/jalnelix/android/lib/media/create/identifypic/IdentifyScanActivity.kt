/*
 * Hosts a two-page camera screen, one page for photo identification and one for QR scanning, that
 * share one camera preview and one ZXing decode view. Launch parameters come from Intent extras
 * first and from the data URI's query parameters second; they pick the starting page and a source
 * value handed to the pages. syncCameraState alone decides whether the camera previews, freezes or
 * stops and whether decoding runs, and it is called on resume, on permission changes, on page
 * changes and on identify-state changes. Preview frames and decode results go to whichever page
 * fragment is showing, if it implements the matching callback interface. The identify state also
 * drives whether the bottom tab bar and back area are visible.
 */
package com.jalnelix.android.lib.media.create.identifypic

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.TextureView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.fenvolin.util.Urls
import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity
import com.jalnelix.android.lib.media.create.R
import com.jalnelix.android.lib.media.create.identifypic.camera.CameraPreviewController
import com.jalnelix.android.lib.media.create.identifypic.camera.PreviewCallback
import com.jalnelix.android.lib.media.create.identifypic.adapter.IdentifyPagerAdapter
import com.jalnelix.android.lib.media.create.identifypic.permission.CameraPermissionState
import com.jalnelix.android.lib.media.create.identifypic.permission.CameraPermissionViewModel
import com.jalnelix.android.lib.media.create.identifypic.viewmodel.IdentifyPicViewModel
import com.jalnelix.android.lib.media.create.identifypic.viewmodel.IdentifyState
import com.jalnelix.android.lib.media.create.identifypic.widget.CustomTabView
import com.jalnelix.android.lib.media.create.qrcode.zxing.QRCodeDecodeView
import com.jalnelix.android.lib.media.create.qrcode.zxing.ZXingDecodeView
import com.jalnelix.android.lib.vicon.VIcon
import com.vidan.android.navtomain.ActivityStore
import com.qualator.android.lib.navcpt.NavAuth

@NavAuth
/**
 * 识图/识码页，同时承载拍照识图与扫码识商两个Tab。
 *
 * 1. 维护当前激活Tab，并在Tab切换时同步切换相机与扫码预览状态；
 * 2. 负责相机初始化、预览控制、扫码SDK接入以及页面状态观察；
 * 3. 作为宿主Activity持有ViewPager、底部Tab和返回区域；
 * 4. 通过IdentifyCallback、PreviewFrameListener回调把不同场景的事件和预览帧分发给当前Fragment；
 * 5. 根据识图状态控制底部Tab的显示与隐藏。
 */
class IdentifyScanActivity : CreateBaseActivity() {

    /**
     * TAB_* values are ViewPager2 page indexes, while POSITION_* are the string values accepted
     * for the "position" parameter; parseInitialTab maps only "0" to TAB_IDENTIFY and every other
     * value to TAB_SCAN.
     */
    companion object {
        // Tab索引：0-拍照识图，1-扫码识商。
        const val TAB_IDENTIFY = 0
        const val TAB_SCAN = 1

        // position：0-拍照识图，1-扫码识商
        const val POSITION = "position"
        /**
         * The source value is read from extras or URL parameters and passed on unchanged in the
         * pager's arguments bundle.
         */
        const val SOURCE = "source"
        const val POSITION_IDENTIFY = "0"
        const val POSITION_SCAN = "1"
    }

    /**
     * Assigned in onCreate; a stateLiveData value of IDLE is what lets the identify page keep a
     * live preview.
     */
    private var viewModel: IdentifyPicViewModel? = null

    // 相机权限状态
    private lateinit var cameraPermission: CameraPermissionViewModel
    // 宿主Activity是否处于前台
    private var cameraHostResumed = false
    /**
     * Computed once in onCreate; onNewIntent switches pages directly and does not update this
     * field.
     */
    private var initialTab: Int = 0

    // ViewPager2容器，管理两个识图模式的Fragment
    private lateinit var viewPager: ViewPager2
    // 拍照识图/扫码识商选择控件
    private lateinit var customTabView: CustomTabView
    // 识图与扫码共用的底部Tab容器。
    private lateinit var tabLayoutContainer: View
    // ViewPager2的适配器，管理拍照识图和扫码识商两个Fragment
    private lateinit var pageAdapter: IdentifyPagerAdapter
    /**
     * Created in setupCameraAndScanner; lifecycle callbacks check isInitialized before touching it
     * or the decode view.
     */
    private lateinit var identifyCamera: CameraPreviewController
    private lateinit var textureView: TextureView
    private lateinit var zxingView: ZXingDecodeView
    private lateinit var backIcon: VIcon
    // 不区分场景，返回键入口
    private lateinit var backIconLayout: View

    // URL参数，用于获取position、source等参数
    private var urlParams = ArrayMap<String, String>()

    /**
     * 页面级事件回调接口，供各识图/扫码Fragment接收识别结果与预览相关事件。
     */
    interface IdentifyCallback {

        /**
         * 在扫码成功后的结果处理
         */
        fun onQrCodeScanned(qrCode: String) {}

        /**
         * 亮度变化监听
         */
        fun onBrightnessChanged(dark: Boolean) {}

        /**
         * 识码失败通知。
         */
        fun onRecognitionFailed() {}

        /**
         * 预览帧数据
         * @param data 预览帧原始字节数据
         */
        fun onPreviewFrame(data: ByteArray, isBright: Boolean) {}

        /**
         * 开始识图
         */
        fun onIdentifyStart() {}

        /**
         * 停止识图
         */
        fun onIdentifyStop() {}
    }

    /**
     * 扫码Tab下的预览帧监听
     */
    interface PreviewFrameListener {
        /**
         * Receives the same buffer given to zxingView.decodeFrame, and only while the scan page is
         * current, the activity is resumed and permission is granted.
         */
        fun onScanFrame(data: ByteArray, size: Int, rotation: Int, mirror: Int)
    }

    // 生命周期管理

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models are scoped to this activity, so they outlive configuration changes.
        viewModel = ViewModelProvider(this).get(IdentifyPicViewModel::class.java)
        cameraPermission = ViewModelProvider(this).get(CameraPermissionViewModel::class.java)

        // 解析 Intent 参数
        parseUrlParams(intent)

        // Must run after parseUrlParams, because the position fallback reads urlParams.
        initialTab = parseInitialTab(intent)

        // 禁止截屏与录屏
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

        // 设置布局
        setContentView(R.layout.wd_create_activity_identify_scan)

        // 初始化返回图标
        backIcon = findViewById(R.id.back_icon)
        backIcon.setIconData("&#xe72e;")
        backIcon.setColor(Color.WHITE)

        // 初始化返回点击区域
        backIconLayout = findViewById(R.id.back_icon_layout)

        // 初始化底部Tab切换栏
        tabLayoutContainer = findViewById(R.id.tab_layout_container)

        // 返回按钮点击 -> finish
        backIconLayout.setOnClickListener { finish() }

        // 初始化相机与二维码识别引擎
        setupCameraAndScanner()

        // 初始化 ViewPager2 和底部 Tab
        setupViewPager()

        // 观察 ViewModel 状态
        observeIdentifyState()

        // 相机权限状态变化时同步相机预览
        cameraPermission.state.observe(this, Observer<CameraPermissionState> {
            // The emitted value is ignored; syncCameraState reads isGranted() itself. It also
            // returns early until the camera and pager exist.
            syncCameraState()
        })

        // 内容区域不预留系统栏空间
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets content draw behind the system bars, matching isTransparentStatusBar returning
            // true.
            val w: Window = window
            val contentView: View = w.decorView.findViewById(android.R.id.content)
            contentView.fitsSystemWindows = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Set before syncing so shouldPreview can become true; on every resume the permission is
        // refreshed and requested before the camera state is synced.
        cameraHostResumed = true
        cameraPermission.refreshPermission(this)
        cameraPermission.requestPermission(this)
        syncCameraState()
    }

    override fun onPause() {
        // Cleared first so frames that arrive while stopping fail the resumed check in
        // onPreviewFrame and never reach the decoder.
        cameraHostResumed = false
        if (::zxingView.isInitialized) {
            zxingView.stopDecode()
        }
        if (::identifyCamera.isInitialized) {
            identifyCamera.stopPreview()
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Stops the preview before releasing the decode view; onPause has normally stopped both
        // already, and repeating the stop covers a destroy that did not go through it.
        super.onDestroy()
        // 销毁相机和二维码识别引擎资源
        if (::identifyCamera.isInitialized) {
            identifyCamera.stopPreview()
        }
        if (::zxingView.isInitialized) {
            zxingView.release()
        }
    }

    // 相机与扫码初始化

    private fun setupCameraAndScanner() {
        textureView = findViewById(R.id.camera_texture_view)
        zxingView = findViewById(R.id.camera_zxing_view)

        // 创建相机预览控制器
        identifyCamera = CameraPreviewController(this, textureView)

        identifyCamera.setFrameCallback(object : PreviewCallback {
            override fun onFrameData(data: ByteArray, isBright: Boolean) {
                // Brightness-tagged frames go to the current fragment on either page; the activity
                // itself does not filter them by tab here.
                val fragment = getCurrentFragment()
                if (fragment is IdentifyCallback) {
                    fragment.onPreviewFrame(data, isBright)
                }
            }

            override fun onPreviewFrame(data: ByteArray, size: Int, rotation: Int, mirror: Int) {
                // Repeats the conditions syncCameraState uses for scanning, so a frame delivered
                // late after pausing, losing permission or leaving the scan page is dropped.
                if (cameraHostResumed && cameraPermission.isGranted() && viewPager.currentItem == TAB_SCAN) {
                    zxingView.decodeFrame(data, size, rotation)
                    getCurrentFragment()?.takeIf { it is PreviewFrameListener }?.let {
                        (it as PreviewFrameListener).onScanFrame(data, size, rotation, mirror)
                    }
                }
            }
        })
        zxingView.setDelegate(object : QRCodeDecodeView.Delegate {
            override fun onQrCodeScanned(result: String) {
                // 扫码成功通知到 Fragment 处理
                val fragment = getCurrentFragment()
                // Empty decode results are dropped and never reach the fragment.
                if (fragment is IdentifyCallback && result.isNotEmpty()) {
                    fragment.onQrCodeScanned(result)
                }
            }

            override fun onBrightnessChanged(brighter: Boolean) {
                // 亮度变化通知到 Fragment
                val fragment = getCurrentFragment()
                if (fragment is IdentifyCallback) {
                    fragment.onBrightnessChanged(brighter)
                }
            }

            override fun onRecognitionFailed() {
                // 识别失败通知到 Fragment
                val fragment = getCurrentFragment()
                if (fragment is IdentifyCallback) {
                    fragment.onRecognitionFailed()
                }
            }
        })
    }

    /**
     * 初始化 ViewPager2 和底部 Tab 选择栏。
     */
    private fun setupViewPager() {
        // ViewPager2
        viewPager = findViewById(R.id.viewPager)

        // 底部 Tab 选择栏（拍照识图 / 扫码识商）
        customTabView = findViewById(R.id.customTabView)
        // Extras win over URL parameters; if neither holds a non-empty source, the bundle has no
        // SOURCE key. An exception while reading extras is printed and also leaves the key out.
        val arguments = Bundle()
        try {
            if (!intent?.getStringExtra(SOURCE).isNullOrEmpty()) {
                arguments.putString(SOURCE, intent?.getStringExtra(SOURCE))
            } else if (urlParams.containsKey(SOURCE) && !urlParams[SOURCE].isNullOrEmpty()) {
                arguments.putString(SOURCE, urlParams[SOURCE])
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 创建 Adapter 并设置给 ViewPager2
        pageAdapter = IdentifyPagerAdapter(this, arguments)
        // The adapter receives the source bundle once here; later intents do not rebuild it.
        viewPager.adapter = pageAdapter

        // 预加载相邻页面
        viewPager.offscreenPageLimit = 1

        // 禁止通过左右滑动切换 Tab，由底部切换栏控制。
        viewPager.isUserInputEnabled = false

        // Tab 选择监听，通过 ViewPager2 切换页面
        customTabView.setOnTabSelectedListener(object : CustomTabView.OnTabSelectedListener {
            override fun onTabSelected(position: Int) {
                // Selecting a tab only moves the pager; the page-change callback below then syncs
                // the camera.
                viewPager.setCurrentItem(position, false)
            }

        })

        // The page is set before the change callback is registered, so no onPageSelected fires for
        // the first page; the explicit sync at the end of this method covers it.
        viewPager.setCurrentItem(initialTab, false)
        customTabView.selectTab(initialTab)

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                syncCameraState()
            }
        })

        syncCameraState()
    }

    /**
     * 从 URL 参数 / Intent 中解析初始选中的 Tab。
     * position=0 -> 拍照识图
     * position=1 -> 扫码识商
     * 默认扫码识商。
     */
    private fun parseInitialTab(intent: Intent?): Int {
        // 优先从 Intent extra 中获取 position，否则从 urlParams 中获取
        var position: String? = null
        // Example: extra "0" gives TAB_IDENTIFY; no extra and URL position=0 also gives
        // TAB_IDENTIFY; a non-empty extra such as "x" beats the URL and gives TAB_SCAN, as do "2"
        // or no value at all.
        try {
            position = intent?.getStringExtra(POSITION)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (position.isNullOrEmpty() && urlParams.containsKey(POSITION)) {
            position = urlParams[POSITION]
        }
        if (position == POSITION_IDENTIFY) {
            return TAB_IDENTIFY
        }
        return TAB_SCAN
    }

    /**
     * 同步相机状态。进入扫码Tab时恢复到连续预览，离开扫码Tab或Activity退到后台时按场景冻结或停止预览。
     */
    fun syncCameraState() {
        // Observers can fire before setup finishes, so nothing happens until both the camera and
        // the pager exist.
        if (!::identifyCamera.isInitialized || !::viewPager.isInitialized) return
        // A null state before anything is posted is not IDLE, so the identify page does not
        // preview until IDLE is set.
        val isIdle = viewModel?.stateLiveData?.value == IdentifyState.IDLE
        val granted = cameraPermission.isGranted()
        val currentTab = viewPager.currentItem
        // Scan page previews whenever resumed and granted; identify page only while IDLE. Example:
        // resumed, granted, identify page, state LOADING gives false and falls to the freeze
        // branch.
        val shouldPreview = cameraHostResumed && granted && (currentTab == TAB_SCAN || isIdle)

        // INVISIBLE rather than GONE keeps the preview's layout space while permission is missing.
        textureView.visibility = if (granted) View.VISIBLE else View.INVISIBLE
        if (shouldPreview) {
            // Raw frame delivery is switched on only for the scan page, even when the identify
            // page previews in IDLE.
            identifyCamera.setFrameCallbackEnabled(currentTab == TAB_SCAN)
            identifyCamera.resumePreview(identifyCamera.isFrozen)
        } else if (cameraHostResumed && granted) {
            identifyCamera.freezePreview()
        } else {
            identifyCamera.stopPreview()
        }

        // The decode view is shown and decoding runs only while the scan page is actually
        // previewing; every other case stops decoding and hides it.
        val showScanView = shouldPreview && currentTab == TAB_SCAN
        if (showScanView) {
            zxingView.visibility = View.VISIBLE
            zxingView.startDecode()
        } else {
            zxingView.stopDecode()
            zxingView.visibility = View.GONE
        }
    }

    // 底部Tab显隐

    /**
     * 观察 ViewModel 状态，在 IDLE 时展示底部 Tab，否则隐藏。
     */
    private fun observeIdentifyState() {
        viewModel?.stateLiveData?.observe(this) { state ->
            syncCameraState()
            when (state) {
                IdentifyState.IDLE -> {
                    // 识图流程结束，恢复底部 Tab
                    showTabLayout()
                    backIconLayout.visibility = View.VISIBLE
                }
                // During the identify flow the tab bar and back area are hidden, so the back key
                // (see onBackPressed) is the way out of a shown result.
                IdentifyState.LOADING, IdentifyState.REQUEST_SUCCESS, IdentifyState.SHOW_RESULT -> {
                    // 非 IDLE 时隐藏底部 Tab
                    hideTabLayout()
                    backIconLayout.visibility = View.GONE
                }

                else -> {
                    // 其他状态也恢复底部 Tab
                    showTabLayout()
                    backIconLayout.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 获取当前被 ViewPager2 展示的 Fragment。
     *
     *
     * ViewPager2 内部使用 "f" 前缀 + position 作为 Fragment 的 tag。
     */
    private fun getCurrentFragment(): Fragment? {
        // Returns null when the fragment for the current page has not been added yet, in which
        // case callers skip forwarding.
        return supportFragmentManager.findFragmentByTag("f" + viewPager.currentItem)
    }

    /**
     * 获取相机预览控制器。
     */
    fun getIdentifyCamera(): CameraPreviewController {
        return identifyCamera
    }

    /**
     * 获取二维码识别视图。
     */
    fun getZXingView(): ZXingDecodeView {
        return zxingView
    }

    private fun hideTabLayout() {
        // Returns when already hidden; a show animation in progress leaves the view VISIBLE, so
        // hiding replaces it with this animation.
        if (tabLayoutContainer.visibility != View.VISIBLE) {
            return
        }

        // Uses the laid-out height, which is 0 before the first layout, so the slide then has no
        // distance and only the fade applies.
        val height: Float = tabLayoutContainer.height.toFloat()
        val translateAnimation = TranslateAnimation(0f, 0f, 0f, height)
        val alphaAnimation = AlphaAnimation(1f, 0f)
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(translateAnimation)
        animationSet.addAnimation(alphaAnimation)
        animationSet.duration = 100
        // fillAfter holds the faded, slid-down frame until onAnimationEnd sets GONE and clears the
        // animation.
        animationSet.fillAfter = true
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                tabLayoutContainer.visibility = View.GONE
                tabLayoutContainer.clearAnimation()
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        tabLayoutContainer.startAnimation(animationSet)
    }

    private fun showTabLayout() {
        val running = tabLayoutContainer.animation
        // Returns only when fully shown with no animation attached; a running hide still counts as
        // needing a show.
        if (tabLayoutContainer.visibility == View.VISIBLE && running == null) {
            return
        }
        // Detaches a pending hide animation's listener so it cannot set the view GONE after this
        // show starts.
        running?.setAnimationListener(null)

        tabLayoutContainer.visibility = View.VISIBLE
        tabLayoutContainer.alpha = 0f

        val height: Float = tabLayoutContainer.height.toFloat()
        val translateAnimation = TranslateAnimation(0f, 0f, height, 0f)
        val alphaAnimation = AlphaAnimation(0f, 1f)
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(translateAnimation)
        animationSet.addAnimation(alphaAnimation)
        animationSet.duration = 100
        animationSet.fillAfter = true
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                tabLayoutContainer.clearAnimation()
                // The end handler resets alpha to 1 and clears the animation, leaving the bar
                // fully visible with no animation attached.
                tabLayoutContainer.alpha = 1f
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        tabLayoutContainer.startAnimation(animationSet)
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // 更新URL参数
        parseUrlParams(intent)
        // 如果需要根据新Intent切换Tab
        val newTab = parseInitialTab(intent)
        // Switching only when the page differs avoids a redundant move; setCurrentItem fires
        // onPageSelected, which syncs the camera.
        if (newTab != viewPager.currentItem) {
            viewPager.setCurrentItem(newTab, false)
            customTabView.selectTab(newTab)
        }
    }


    /**
     * Returns the full data URI string, or null when there is no intent or no data.
     */
    private fun getDataUri(intent: Intent?): String? {
        if (intent != null) {
            val data = intent.data
            if (data != null) {
                return data.toString()
            }
        }
        return null
    }


    private fun parseUrlParams(intent: Intent?) {
        val url = getDataUri(intent)
        // A missing or empty URI leaves the previous urlParams in place, so a new intent without
        // data still falls back to the old parameters.
        if(!TextUtils.isEmpty(url)){
            urlParams = Urls.getEncodeParams(url, true)
        }
    }

    override fun onBackPressed() {
        val state = viewModel?.stateLiveData?.value
        // Back from a shown result returns to IDLE instead of leaving; the state observer then
        // restores the tabs, back area and preview.
        if (state == IdentifyState.SHOW_RESULT) {
            // 1. 结果页返回优先回到 IDLE。
            viewModel?.stateLiveData?.value = IdentifyState.IDLE
        } else {
            // 2. 其余状态继续走系统默认返回。
            super.onBackPressed()
        }
    }

    override fun finish() {
        // Runs on every finish path, including the back icon and the default back behaviour.
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    override fun isTransparentStatusBar(): Boolean {
        // Paired with fitsSystemWindows=false in onCreate so the camera fills the screen behind
        // the status bar.
        return true
    }

    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        // Recorded after the launch here and in startActivityForResult, but before it in
        // startActivityIfNeeded, so there it is recorded even when that call returns false.
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent?, requestCode: Int, options: Bundle?): Boolean {
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }
}
