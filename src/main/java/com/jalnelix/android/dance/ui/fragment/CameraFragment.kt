/*
 * Shows a live camera preview through a chain of video effects and records dance clips that are
 * timed to the beat of a downloaded song. Camera frames reach the pipeline through cameraSurface
 * and cameraSurfaceTexture, pass through the input, gesture, LUT, mask and config-driven effect
 * nodes, and end in two output surfaces; updatePipeline rebuilds this chain whenever an effect is
 * chosen. Several MutableStateFlows hold page state: resumedFlow, permissionGranted, cameraFacing
 * and effectListFlow. They are combined with the recorder's state and the beat strength to decide
 * whether the beat detector analyses audio, runs in random mode or stops. A remote dance config,
 * fetched once the page is resumed, supplies the song URL, the topic and the effect list. The
 * recorder's state drives the buttons, the countdown animations and the progress text. In
 * onViewCreated, initComponents must run before the observers, because those observers read the
 * controllers it creates.
 */
package com.jalnelix.android.dance.ui.fragment

import android.content.Context
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.fenvolin.nav.Nav
import com.fenvolin.util.Urls
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.dance.R
import com.jalnelix.android.dance.camera.AspectRatio
import com.jalnelix.android.dance.camera.CameraController
import com.jalnelix.android.dance.camera.CameraFacing
import com.jalnelix.android.dance.camera.Resolution
import com.jalnelix.android.dance.camera.SizeProfile
import com.jalnelix.android.dance.download.DownloadResult
import com.jalnelix.android.dance.download.DownloadState
import com.jalnelix.android.dance.download.awaitResult
import com.jalnelix.android.dance.download.getDownloadManager
import com.jalnelix.android.dance.effect.BeatZoomEffect
import com.jalnelix.android.dance.effect.EffectExecutor
import com.jalnelix.android.dance.effect.LutEffect
import com.jalnelix.android.dance.effect.MaskEffect
import com.jalnelix.android.dance.effect.SurfaceInput
import com.jalnelix.android.dance.effect.SurfaceOutput
import com.jalnelix.android.dance.effect.VGestureEffect
import com.jalnelix.android.dance.effect.VideoEffect
import com.jalnelix.android.dance.effect.config.PipelineConfig
import com.jalnelix.android.dance.record.BeatDetector
import com.jalnelix.android.dance.record.RecordController
import com.jalnelix.android.dance.record.RecordProgress
import com.jalnelix.android.dance.record.RecordState
import com.jalnelix.android.dance.thor.DanceConfigApi
import com.jalnelix.android.dance.thor.DanceConfigRequest
import com.jalnelix.android.dance.thor.DanceConfigResponse
import com.jalnelix.android.dance.thor.EffectItem
import com.jalnelix.android.dance.ui.component.EffectPanelView
import com.jalnelix.android.dance.ui.component.StartIdleView
import com.jalnelix.android.dance.ui.dialog.LoadingDialogFragment
import com.jalnelix.android.dance.ui.dialog.RecordExitDialogFragment
import com.jalnelix.android.dance.ui.dialog.RecordTipDialogFragment
import com.jalnelix.android.dance.util.Log
import com.jalnelix.android.dance.view.AspectSurfaceView
import com.jalnelix.android.dance.view.RecordButton
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.ut.WDUT
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlin.jvm.internal.Ref

/**
 * 相机预览Fragment
 * 使用CameraController管理相机，通过SurfaceView实时预览
 *
 * 生命周期管理:
 * - onViewCreated: 初始化组件、绑定视图并开始观察
 * - onResume: 检查权限
 */
class CameraFragment : Fragment() {

    /**
     * Assigned in initComponents; like the other lateinit controllers, reading it before
     * onViewCreated throws.
     */
    internal lateinit var cameraManager: CameraController
    internal lateinit var recordController: RecordController
    private lateinit var beatDetector: BeatDetector
    /**
     * Holds only the BeatZoomEffect nodes of the current pipeline; an empty list means no beat
     * effect is active, which turns off the detector's random mode.
     */
    private val effectListFlow = MutableStateFlow<List<BeatZoomEffect>>(emptyList())

    // 视图组件
    private lateinit var previewView: AspectSurfaceView
    private lateinit var btnBack: ImageButton
    private lateinit var btnFlipCamera: LinearLayout
    private lateinit var btnRecord: RecordButton
    private lateinit var effectPanelView: EffectPanelView
    internal lateinit var fpsTextView: TextView
    private lateinit var tvRecordProgress: TextView
    internal lateinit var idleView: StartIdleView
    private lateinit var countdownAnimationRecord: LottieAnimationView
    private lateinit var countdownAnimationSegment: LottieAnimationView
    /**
     * Kept so that a visible tip dialog can be dismissed before a new one is shown, and again when
     * the fragment detaches.
     */
    private var recordTipDialog: RecordTipDialogFragment? = null

    // 效果执行器
    internal lateinit var effectExecutor: EffectExecutor

    // 基础外部输入
    internal val faceFilter = SurfaceInput.create()

    // 录制手势识别效果
    internal var recordEffect: VGestureEffect = VGestureEffect.create()

    // 渲染输出
    internal val primaryOutput = SurfaceOutput.create()
    /**
     * Its outputSurface is set to null whenever the recorder returns to Preparing, Idle or Error.
     */
    internal val secondaryOutput = SurfaceOutput.create()

    // LUT / 蒙板效果
    private val lutEffect = LutEffect.create()
    private val maskEffect = MaskEffect.create2()
    /**
     * Last config passed to updatePipeline; replaced on every call.
     */
    private var pipelineConfig: PipelineConfig? = null

    // 协程Job管理
    private var effectJob: Job? = null
    private var cameraJob: Job? = null
    /**
     * Separate from the lifecycle scopes so the teardown launched in onDestroyView keeps running
     * after the view lifecycle scope has been cancelled.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // 状态
    internal val permissionGranted = MutableStateFlow(false)
    /**
     * True between onResume and onPause; it feeds the beat detector decision together with
     * permissionGranted.
     */
    internal val resumedFlow = MutableStateFlow(false)
    internal val cameraFacing = MutableStateFlow(CameraFacing.FRONT)

    // 效果面板显示状态
    private var effectPanelShown = false

    /**
     * Becomes true when the record tip dialog is dismissed; until then the idle view stays hidden
     * and a V gesture does not start recording.
     */
    internal var recordTipDismissed = false


    // 当前相机配置
    internal val cameraConfig = SizeProfile(Resolution.HD, AspectRatio.RATIO_9_16)

    // 舞曲配置和Loading对话框
    private var danceConfig: DanceConfigResponse? = null
    /**
     * Shared fields that stay null until assigned elsewhere; showDownloadDialog uses its own local
     * dialog instead.
     */
    internal var loadingDialog: LoadingDialogFragment? = null
    internal var downloadJob: Job? = null

    /**
     * Created with texture name 0 in initComponents and wrapped by cameraSurface; both are
     * released at the end of the onDestroyView teardown.
     */
    internal lateinit var cameraSurfaceTexture: SurfaceTexture
    internal lateinit var cameraSurface: Surface

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Enabled from the start, so it consumes every back press; the activity finishes only
        // while recordController reports no active recording, and otherwise the press does
        // nothing.
        val backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!recordController.isRecordingActive()) {
                    requireActivity().finish()
                }
            }
        }

        // Passing this as the lifecycle owner removes the callback automatically when the fragment
        // is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.wd_dance_fragment_camera, container, false)
    }

    /**
     * The order matters: initComponents creates the controllers and the executor, which bindViews
     * (through observeRecordController), setupBeatDetectorFlow and the pipeline build all read.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化组件
        initComponents()

        // 绑定视图
        bindViews(view)

        // 加载配置
        loadConfig()

        // 观察相机
        observeCamera()

        // 观察VGesture手势识别结果
        observeVGesture()

        // 检查权限
        requirePermission()

        setupBeatDetectorFlow()

        showRecordTipDialog()
    }

    /**
     * Coming back from the permission screen calls requirePermission again, which lets
     * permissionGranted turn true and releases the camera and beat flows.
     */
    override fun onResume() {
        super.onResume()
        // 恢复相机
        resumedFlow.value = true
        requirePermission()
    }

    /**
     * Setting resumedFlow to false stops the beat detector through the combined flow, and any
     * recording still running is stopped in the background.
     */
    override fun onPause() {
        super.onPause()
        // 停止相机
        resumedFlow.value = false
        // 后台停止录制
        recordController.stopRecordingInBackground()
    }

    override fun onDetach() {
        super.onDetach()
        recordTipDialog?.dismiss()
    }

    /**
     * Teardown order: stop camera observation, release the recorder, wait for the executor to be
     * destroyed, then wait for the camera reset. The surfaces are released only after that, when
     * nothing reads or writes them any more. Each release sits inside runCatching, so a failure in
     * one does not stop the other.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        coroutineScope.launch {
            cameraJob?.cancel()
            recordController.release()
            effectExecutor.destroy().join()
            cameraManager.resetCamera().join()
            // 清理Surface
            runCatching {
                cameraSurface.release()
            }
            runCatching {
                cameraSurfaceTexture.release()
            }
        }
    }

    internal var lastBeatTime: Long = 0
    internal var segmentDurationMs: Long = 1000
    /**
     * 初始化核心组件
     */
    private fun initComponents() {
        // The executor is created first, because updatePipeline at the end of this method submits
        // work to it.
        effectExecutor = EffectExecutor(requireContext())
        cameraManager = CameraController(requireContext())

        beatDetector = BeatDetector(context = requireContext())
        // beatDetector must exist before the recorder, because the recorder is given the
        // detector's audio session id.
        recordController = RecordController(context = requireContext(), beatDetector.getAudioSessionId())
        cameraSurfaceTexture = SurfaceTexture(0)
        cameraSurface = Surface(cameraSurfaceTexture)
        // An empty PipelineConfig builds the base chain of input, gesture, LUT, mask and outputs,
        // with no extra effects.
        updatePipeline(PipelineConfig())
    }

    /**
     * Merges five flows into a BeatAudioState; distinctUntilChanged drops a state equal to the
     * previous one, so the detector is not told the same mode twice in a row.
     */
    private fun setupBeatDetectorFlow() {
        // value = [recordState, beatEffect, pageResumed, permissionResult, beatStrength]
        viewLifecycleOwner.lifecycleScope.launch {
            combine(
                recordController.state,
                effectListFlow,
                resumedFlow,
                permissionGranted,
                beatDetector.beatStrength
            ) { recordState, beatEffects, isResumed, hasPermission, beatStrength ->
                BeatAudioState(recordState, beatEffects, isResumed, hasPermission, beatStrength)
            }.distinctUntilChanged().collect {
                handleBeatAudioStateChange(it)
            }
        }
    }

    /**
     * Chooses the detector mode. Finished, Recording and SegmentCountdown count as recording. For
     * example, Recording while resumed with permission starts real analysis; Preparing with one
     * BeatZoomEffect, resumed and permitted, starts random mode; a paused page stops detection in
     * any record state. After that, every beat effect receives the new intensity in its own
     * coroutine.
     */
    private fun handleBeatAudioStateChange(state: BeatAudioState) {
        val recordState = state.recordState
        val recording =
            recordState is RecordState.Finished || recordState is RecordState.Recording || recordState is RecordState.SegmentCountdown
        val effects = state.beatEffects.isNotEmpty()
        val active = state.isResumed && state.hasPermission

        if (recording && active) {
            beatDetector.startAnalysis()
        } else if (!recording && effects && active) {
            beatDetector.startRandomMode()
        } else {
            beatDetector.stopDetection()
        }

        state.beatEffects.forEach {
            // Launched in the fragment's lifecycleScope rather than the view's, once for each
            // effect on every distinct state.
            lifecycleScope.launch {
                applyBeatIntensity(it, state)
            }
        }
    }

    // ============ 初始化方法 ============

    private fun updateEffectList(effects: List<VideoEffect>) {
        // Other effect types are dropped, so only beat zoom nodes take part in beat detection.
        effectListFlow.value = effects.filterIsInstance<BeatZoomEffect>()
    }

    /**
     * 绑定视图组件
     */
    private fun bindViews(view: View) {
        // All views are found before the callbacks and observers below use them.
        previewView = view.findViewById(R.id.preview_view)
        fpsTextView = view.findViewById(R.id.tv_fps)
        btnBack = view.findViewById(R.id.btn_back)
        btnFlipCamera = view.findViewById(R.id.btn_flip_camera)
        btnRecord = view.findViewById(R.id.record_button)
        effectPanelView = view.findViewById(R.id.effect_list)
        tvRecordProgress = view.findViewById(R.id.tv_record_progress)
        countdownAnimationSegment = view.findViewById(R.id.countdown_animation_segment)
        countdownAnimationRecord = view.findViewById(R.id.countdown_animation_record)
        idleView = view.findViewById(R.id.idle_view)

        // 配置SurfaceView回调
        bindPreviewCallback()

        // 设置点击事件
        setupClickListeners()

        // 观察录制状态
        observeRecordController()
    }

    /**
     * Runs when the fragment is first resumed; an existing danceConfig is kept as is. A failed
     * fetch leaves danceConfig null, so no song download starts and no effect panel is set up. The
     * song download starts right away, so that by recording time showDownloadDialog can find it
     * cached.
     */
    private fun loadConfig() {
        lifecycleScope.launchWhenResumed {
            if (danceConfig != null) {
                return@launchWhenResumed
            }
            danceConfig = runCatching {
                fetchDanceConfig()
            }.getOrNull()
            danceConfig?.songs?.url?.let { url ->
                val context = requireContext()
                context.getDownloadManager().download(url = url)

                danceConfig?.effects?.filter {
                    // Keeps only effects whose platform is "all" or "android"; if none remain,
                    // setupEffectList is never called.
                    it.platform == "all" || it.platform == "android"
                }?.takeIf {
                    it.isNotEmpty()
                }?.apply {
                    setupEffectList(this)
                }
            }
        }

    }

    /**
     * 获取舞曲配置
     */
    private suspend fun fetchDanceConfig(): DanceConfigResponse =
        suspendCoroutine { continuation ->
            val url = this.activityId ?: "letsdance"
            if (url == null) {
                continuation.resumeWithException(NullPointerException("activityId is null"))
                return@suspendCoroutine
            }
            val request = DanceConfigRequest(url)
            ThorManager.getInstance()
                .getService(DanceConfigApi::class.java)
                .requestAuthConfig(request, ConfigCallback(continuation))

        }

    /**
     * 配置效果列表
     */
    private fun setupEffectList(effects: List<EffectItem>) {
        // The listener is registered before setEffects, so a selection made while the list is
        // being filled is still handled.
        var job: Job? = null
        // 设置效果选择监听器
        effectPanelView.setOnEffectSelectedListener(onEffectSelected(
            this,
            job
        ))

        // 设置效果列表
        effectPanelView.setEffects(effects, this)

        // 显示效果面板
        showEffectPanel()
    }


    /**
     * 应用已下载的效果配置
     */
    private fun applyEffect(effectItem: EffectItem) {
        // Looks for the downloaded folder of the effect's URL and expects a config_android.json
        // inside it. A missing folder does nothing; a folder without that file shows a toast with
        // the effect name.
        val context = requireContext()
        val cachedFile = context.getDownloadManager()
            .getCachedFile(effectItem.url)
        if (cachedFile != null) {
            val configFile = File(cachedFile, "config_android.json")
            if (configFile.exists()) {
                lifecycleScope.launch {
                    // The file is handed to applyEffectPipeline wrapped in a Ref.ObjectRef.
                    applyEffectPipeline(this@CameraFragment, Ref.ObjectRef<File?>().apply { element = configFile })
                }
            } else {
                ToastManager.appDefaultToast(requireContext(), "" + effectItem.name + "")
            }
        }
    }

    /**
     * 显示效果面板（带动画）
     */
    fun showEffectPanel() {
        // The flag prevents the slide from restarting when the panel is already shown. The panel
        // starts one panel height below its place and slides up over 300 ms; if the panel has not
        // been laid out yet, its height is 0 and it just appears.
        if (!effectPanelShown) {
            effectPanelShown = true
            effectPanelView.visibility = View.VISIBLE
            effectPanelView.translationY = effectPanelView.height.toFloat()
            effectPanelView.animate()
                .translationY(0f)
                .setDuration(300)
                .start()
        }
    }

    /**
     * 隐藏效果面板（带动画）
     */
    fun hideEffectPanel() {
        // The end action resets translationY to 0, so the next show starts from a known position.
        if (effectPanelShown) {
            effectPanelShown = false
            effectPanelView.animate()
                .translationY(effectPanelView.height.toFloat())
                .setDuration(300)
                .withEndAction {
                    effectPanelView.visibility = View.GONE
                    effectPanelView.translationY = 0f
                }
                .start()
        }
    }


    /**
     * Replaces any tip dialog that is currently visible with a new one. Dismissing it sets
     * recordTipDismissed and shows the idle view, which also lets a V gesture start recording.
     */
    private fun showRecordTipDialog() {
        // 如果已有弹窗正在显示，先关闭
        if (recordTipDialog != null && recordTipDialog!!.isVisible) {
            recordTipDialog?.dismiss()
        }

        // 创建拍摄须知弹窗
        recordTipDialog = RecordTipDialogFragment.create()

        recordTipDialog?.show(parentFragmentManager, "RecordTipDialog")

        // 设置关闭监听器
        recordTipDialog?.setOnDismissListener {
            recordTipDismissed = true
            idleView.visibility = View.VISIBLE
        }
    }


    // ============ Surface回调 ============

    /**
     * 绑定预览SurfaceView回调
     */
    private fun bindPreviewCallback() {
        // SurfaceCallback gets this fragment so that surface lifecycle events can reach the camera
        // and effect code.
        previewView.holder.addCallback(SurfaceCallback(this@CameraFragment))
    }

    // ============ 相机观察 ============

    /**
     * 观察相机状态
     */
    private fun observeCamera() {
        // The job is stored so that onDestroyView can cancel the camera observation before it
        // releases the camera.
        cameraJob = lifecycleScope.launch {
            observeCamera(this)
        }
    }

    // ============ 录制控制器观察 ============

    /**
     * 观察录制状态和进度
     */
    private fun observeRecordController() {
        viewLifecycleOwner.lifecycleScope.launch {
            collectRecordState()
        }
    }

    /**
     * 处理录制状态变化
     */
    internal fun applyRecordState(state: RecordState) {
        // The idle hint is visible only in Preparing and only after the tip dialog has been
        // dismissed; every other state hides it.
        idleView.visibility =
            if (state is RecordState.Preparing && recordTipDismissed) View.VISIBLE else View.GONE

        // Finished plays the whole-record countdown and hides the controls and the panel.
        // Recording shows the progress text and ends that countdown. SegmentCountdown plays the
        // per-segment animation. Idle and Error restore the same UI as Preparing, and Error also
        // shows its message.
        when (state) {
            is RecordState.Preparing -> {
                // 准备状态：显示UI
                btnRecord.stopRecording()
                showControls()
                hideRecordProgress()

                // 显示效果面板（使用动画）
                showEffectPanel()

                // 应用效果
                recordEffect.enabled = true
                secondaryOutput.outputSurface = null
                countdownAnimationRecord.visibility = View.GONE
                countdownAnimationRecord.cancelAnimation()
                countdownAnimationSegment.visibility = View.GONE
                countdownAnimationSegment.cancelAnimation()
            }

            is RecordState.Finished -> {
                // 录制倒计时：隐藏UI
                recordEffect.enabled = false
                btnRecord.startRecording()
                hideControls()
                hideEffectPanel()

                countdownAnimationRecord.visibility = View.VISIBLE
                countdownAnimationRecord.setAnimation("wd_dance_count_down_record.zip")
                countdownAnimationRecord.playAnimation()
            }

            is RecordState.Recording -> {
                showRecordProgress()
                // 开始录制状态：隐藏倒计时
                countdownAnimationRecord.visibility = View.GONE
                countdownAnimationRecord.cancelAnimation()
            }

            is RecordState.SegmentCountdown -> {
                countdownAnimationSegment.visibility = View.VISIBLE
                countdownAnimationSegment.setAnimation("wd_dance_count_down_segment.zip")
                countdownAnimationSegment.playAnimation()
            }

            is RecordState.Idle, is RecordState.Error -> {
                countdownAnimationRecord.visibility = View.GONE
                countdownAnimationRecord.cancelAnimation()
                countdownAnimationSegment.visibility = View.GONE
                countdownAnimationSegment.cancelAnimation()
                // 空闲状态：恢复初始UI
                btnRecord.stopRecording()
                showControls()
                hideRecordProgress()
                showEffectPanel()
                recordEffect.enabled = true
                secondaryOutput.outputSurface = null
                if (state is RecordState.Error) {
                    ToastManager.appDefaultToast(requireContext(), "" + state.message)
                }
            }
        }
    }

    /**
     * 处理录制进度更新
     */
    private fun applyRecordProgress(progress: RecordProgress) {
        // Shows the text the recorder has already formatted; no formatting happens here.
        tvRecordProgress.text = progress.progressText
    }

    /**
     * Safe to call more than once: a second call returns early while a job exists. Each camera
     * frame's timestamp is forwarded to the executor's timeline, and then the executor starts.
     */
    internal fun startEffect() {
        if (effectJob != null) return

        effectJob = lifecycleScope.launch {
            cameraManager.frameEvents.collect { frame ->
                effectExecutor.timeline.submitTimestamp(frame.timestampMillis)
            }
        }
        effectExecutor.start()
    }

    /**
     * Mirrors startEffect: it does nothing unless collection is running, and clearing effectJob
     * lets startEffect run again later.
     */
    internal fun stopEffect() {
        if (effectJob == null) return

        effectJob?.cancel()
        effectJob = null
        effectExecutor.stop()
    }


    // ============ 权限处理 ============

    /**
     * 检查权限并请求
     */
    private fun requirePermission() {
        // When permissions are missing, it navigates only if the current destination defines the
        // permission action. This avoids the exception Navigation throws for an unknown action,
        // for example when that screen is already showing. It returns without touching
        // permissionGranted.
        val context = requireContext()
        if (!PermissionsFragment.hasRequiredPermissions(context)) {
            val navControl = Navigation.findNavController(requireView())
            navControl.currentDestination?.takeIf { destination ->
                destination.getAction(R.id.action_camera_to_permission) != null
            }?.run {
                navControl.navigate(R.id.action_camera_to_permission)
            }
            return
        }

        permissionGranted.value = true
    }

    // ============ 摄像头反转 ============

    /**
     * 反转摄像头
     */
    private fun flipCamera() {
        // Toggles between FRONT and BACK; the new value reaches the camera through the
        // cameraFacing flow.
        cameraFacing.value = if (cameraFacing.value == CameraFacing.FRONT) {
            CameraFacing.BACK
        } else {
            CameraFacing.FRONT
        }
        ToastManager.appDefaultToast(
            requireContext(),
            ""
                    + (if (cameraFacing.value == CameraFacing.FRONT) "" else "")
                    + ""
        )
    }

    /**
     * Rebuilds the whole chain on every call: clearNodes, then input, gesture, LUT, mask, the
     * config's effects in order, and both outputs. The mask node is always added; only its enable
     * flag follows the config. For example, a config with two effects, one of them a
     * BeatZoomEffect, gives nine nodes and leaves one entry in effectListFlow.
     */
    internal fun updatePipeline(pipelineConfig: PipelineConfig) {
        val effectList = pipelineConfig.toVideoEffects()
        this.pipelineConfig = pipelineConfig
        updateEffectList(effectList)
        effectExecutor.execute { it.run {
            clearNodes()
            addAndGet(faceFilter)
            addAndGet(recordEffect)
            addAndGet(lutEffect)
            lutEffect.setLutPath(pipelineConfig.setting.getResolvedLutPath())
            lutEffect.setLutIntensity(pipelineConfig.setting.lutIntensity)
            maskEffect.enable = pipelineConfig.setting.maskEnabled
            addAndGet(maskEffect)
            effectList.forEach {
                addAndGet(it)
            }
            addAndGet(primaryOutput)
            addAndGet(secondaryOutput)
        } }
    }

    // ============ VGesture手势识别结果观察 ============

    /**
     * 观察VGesture手势识别结果
     */
    private fun observeVGesture() {
        // Runs for the whole life of the view and stops when the view lifecycle scope is
        // cancelled.
        viewLifecycleOwner.lifecycleScope.launch {
            this@CameraFragment.collectGestures(this@CameraFragment)
        }
    }

    // ============ 录制功能 ============

    /**
     * 开始录制
     *
     * 流程：
     * 1. 检查歌曲是否已下载，未下载则开始下载
     * 2. 显示下载弹窗等待下载完成
     * 3. 下载完成后开始录制
     */
    internal suspend fun startRecording() {
        // Without a song URL from the config there is nothing to record to, so it stops after a
        // toast.
        val songUrl = danceConfig?.songs?.url
        if (songUrl == null) {
            ToastManager.appDefaultToast(requireActivity(), "网络有异常，请退出页面重新进入～")
            return
        }

        // showDownloadDialog returns only once the song is cached or downloaded, and throws if the
        // download fails; the catch below then skips starting the recorder.
        try {
            // 显示 Loading 弹窗并下载歌曲
            showDownloadDialog(songUrl)

            // 开始录制
            val success = recordController.startRecording(
                downloadUrl = songUrl,
                onVideoRecorderReady = onRecorderPrepared(),
                onRecordingStarted = onRecordingStarted(),
                onComplete = onVideoSaved(),
                onRecordTimeComplete = onRecordingFinalizing()
            )

            // A false result from the recorder is reported with a toast only; no state is changed
            // here.
            if (!success) {
                ToastManager.appDefaultToast(requireContext(), "")
            }
        } catch (e: Exception) {
            Log.error(LOG_TAG, "录制启动失败", e)
            ToastManager.appDefaultToast(requireContext(), "" + e.message)
        }
    }

    private fun setupClickListeners() {
        // 返回按钮
        btnBack.setOnClickListener {
            finishActivity()
        }

        btnFlipCamera.setOnClickListener { flipCamera() }

        // 录制按钮
        btnRecord.setOnClickListener(RecordClickListener(this))
    }


    /**
     * 打开发布页面
     */
    internal fun openPublishPage(url: String) {
        // Navigates to the publish page and then finishes this activity, so going back does not
        // return to the camera.
        val nav = Nav.from(this)
        val uri = buildPublishUri(url)
        nav.toUri(uri)
        // 关闭当前页面
        activity?.finish()
    }

    /**
     * 构建发布页面的Uri
     */
    private fun buildPublishUri(url: String): Uri {
        // Example: for url "/v.mp4" the list parameter becomes
        // [{"filePath":"/v.mp4","mediaType":"1"}]. tagName is added only when the topic is
        // non-empty, and danceRelationId comes from activityId. Uri.Builder encodes each value.
        val builder = Uri.parse("weidianbuyer://wdb/new_dynamic_publish").buildUpon()
        val fileData = JSONObject().apply {
            this["filePath"] = url
            this["mediaType"] = "1"
        }

        val files = JSONArray().apply {
            add(fileData)
        }

        // 如果有话题，添加话题参数
        danceConfig?.topicName?.takeIf { it.isNotEmpty() }?.let {
            builder.appendQueryParameter("tagName", danceConfig!!.topicName)
        }
        builder.appendQueryParameter("addMediaList", files.toJSONString())
        builder.appendQueryParameter("danceRelationId", activityId)
        return builder.build()
    }

    internal fun finishActivity() {
        // 关闭Activity
        requireActivity().finish()
    }

    /**
     * 显示错误信息
     */
    internal fun showError(message: String) {
        Log.error(LOG_TAG, message)
        ToastManager.appDefaultToast(requireContext(), message)
    }

    /**
     * 显示录制进度
     */
    private fun showRecordProgress() {
        // Starts fully transparent and fades in over 300 ms, so the text never flashes at full
        // opacity.
        tvRecordProgress.visibility = View.VISIBLE
        tvRecordProgress.alpha = 0f
        tvRecordProgress.animate()
            .alpha(1f)
            .setDuration(300)
            .start()
    }

    /**
     * 隐藏录制进度
     */
    private fun hideRecordProgress() {
        // INVISIBLE rather than GONE keeps the text's layout space, so showing it again does not
        // move other views.
        tvRecordProgress.visibility = View.INVISIBLE
    }

    /**
     * 显示录制退出弹窗并等待用户选择
     *
     * @return true 表示用户选择退出，false 表示用户选择重新录制
     */
    internal suspend fun showRecordExitDialog(): Boolean {
        // Suspends until the user picks an option: restart resumes with false, exit with true. The
        // continuation is resumed before the dialog is dismissed, and if the caller is cancelled
        // first, the dialog is closed by invokeOnCancellation.
        return suspendCancellableCoroutine { continuation ->
            val dialog = RecordExitDialogFragment.create()
            var result = false

            dialog.setOnRestartListener {
                result = false
                continuation.resume(result)
                dialog.dismiss()
            }

            dialog.setOnExitListener {
                result = true
                continuation.resume(result)
                dialog.dismiss()
            }

            continuation.invokeOnCancellation {
                dialog.dismiss()
            }

            dialog.show(parentFragmentManager, "record_exit_dialog")
        }
    }

    /**
     * 隐藏控制按钮（带动画）
     */
    private fun hideControls() {
        // 隐藏返回按钮（带淡出动画）
        btnBack.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction { btnBack.visibility = View.GONE }
            .start()

        // 隐藏摄像头反转按钮（带淡出动画）
        btnFlipCamera.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction { btnFlipCamera.visibility = View.GONE }
            .start()
    }

    /**
     * 显示控制按钮（带动画）
     */
    private fun showControls() {
        // 显示返回按钮（带淡入动画）
        btnBack.visibility = View.VISIBLE
        // Alpha is reset to 0 before the fade, so the fade always starts from transparent, even
        // after hideControls left the view half faded.
        btnBack.alpha = 0f
        btnBack.animate()
            .alpha(1f)
            .setDuration(300)
            .start()

        // 显示摄像头反转按钮（带淡入动画）
        btnFlipCamera.visibility = View.VISIBLE
        btnFlipCamera.alpha = 0f
        btnFlipCamera.animate()
            .alpha(1f)
            .setDuration(300)
            .start()
    }

    // ============ Loading 弹窗管理 ============

    /**
     * 显示带下载进度的 Loading 弹窗
     */
    private suspend fun showDownloadDialog(songUrl: String) {
        // 检查是否已下载
        if (requireContext().getDownloadManager().isCached(songUrl)) {
            // A cached song skips the dialog entirely, so startRecording goes straight to the
            // recorder.
            return
        }

        // 创建并显示弹窗
        val loadingDialog = LoadingDialogFragment.create(0, "", false)
        loadingDialog.show(parentFragmentManager, "download_mp3_dialog")

        // 开始下载
        val progressJob = lifecycleScope.launch {
            // This coroutine only mirrors progress into the dialog; the result is awaited
            // separately below, and this job is cancelled once that result arrives.
            requireContext().getDownloadManager().download(songUrl)
                .collect { downloadResult ->
                    when (downloadResult.state) {
                        is DownloadState.Idle,
                        is DownloadState.Downloading,
                        is DownloadState.Extracting -> {
                            // 更新进度
                            val progress = (downloadResult.totalProgress * 100).toInt()
                            // totalProgress is a fraction scaled to a percent, for example 0.42
                            // becomes 42.
                            loadingDialog.setProgress(progress)
                        }

                        is DownloadState.Success -> {
                        }

                        is DownloadState.Failed -> {
                        }
                    }

                }
        }

        // 等待下载完成
        val result = requireContext().getDownloadManager().download(songUrl).awaitResult()
        progressJob.cancel()

        // On failure the dialog is dismissed, the error is shown and then rethrown, so the caller
        // does not start recording.
        when (result) {
            is DownloadResult.Success -> {
                // 关闭弹窗
                loadingDialog.dismiss()
            }

            is DownloadResult.Failed -> {
                // 关闭弹窗并提示错误
                loadingDialog.dismiss()
                showError("" + result.error.message)
                throw result.error
            }

            else -> {}
        }
    }

    /**
     * Collects the V gesture results for the whole fragment life.
     */
    private suspend fun collectGestures(fragment: CameraFragment) {
        // Collection is sequential, so while startRecording is suspended, for example during a
        // song download, later gesture values wait until it returns.
        fragment.recordEffect.gestureStateFlow.collect { isV ->
            // A detected V gesture starts recording when nothing is being recorded yet
            if (isV && !recordController.isRecordingActive() && recordTipDismissed) {
                Log.debug("VideoApp", "检测到V手势，自动开始录制")
                // Records a click event with type "1" and triggerType "1" before recording starts
                // from the gesture.
                val params = HashMap<String, Any>()
                params["type"] = "1"
                params["triggerType"] = "1"
                WDUT.trackClickEvent("record", params)
                startRecording()
            }
        }
    }

    /**
     * The effect panel's selection listener.
     */
    private fun onEffectSelected(fragment: CameraFragment, job: Job?): (EffectItem, Int) -> Unit {
        // The captured downloadJob is shared by every call of the returned lambda, so each new
        // selection cancels the download or apply started by the previous one.
        var downloadJob: Job? = job
        return { effect: EffectItem, _: Int ->
            downloadJob?.cancel()
            val params = HashMap<String, Any>()
            params["name"] = effect.name
            WDUT.trackClickEvent("effectItem", params)
            downloadJob = fragment.lifecycleScope.launch {
                // An effect with an empty URL resets the pipeline to the default config without
                // downloading anything.
                if (effect.url.isEmpty()) {
                    updatePipeline(PipelineConfig())
                } else {
                    requireContext().getDownloadManager().download(effect.url).collect { downloadInfo ->
                        // Ignore results that arrive after this download was replaced
                        if (isActive && downloadInfo.state is DownloadState.Success) {
                            applyEffect(effect)
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks first for an activityId query parameter in the intent's data URI, then for a string
     * extra, then for a long extra where -1 means absent. For example, a long extra of 123 gives
     * "123"; if none is found, the result is null.
     */
    private val activityId: String?
        get() {
            val intent = requireActivity().intent
            intent.dataString?.let { dataString ->
                (Urls.getEncodeParams(dataString, true)["activityId"] as String?)?.let {
                    return it
                }
            }

            return intent.getStringExtra("activityId")
                ?: intent.getLongExtra("activityId", -1L).takeIf { it != -1L }?.toString()
        }

    companion object {
        private const val LOG_TAG = "WDDance"
    }

}
