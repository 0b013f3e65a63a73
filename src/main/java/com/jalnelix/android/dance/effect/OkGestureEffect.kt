/*
 * Detects an OK hand gesture in video frames by sending each frame's texture to a MediaPipe
 * hand-tracking graph and scoring the landmarks it returns with geometric checks. execute feeds
 * frames in. A coroutine started in initProcessor reads the landmark stream, and detectOk and
 * computeOkScore turn each hand into a score and a boolean. emitResult pushes that boolean into
 * _gestureFlow, which startEnabledObserver debounces, rate-limits and publishes as enabledFlow.
 * onInitialize must run before execute or onReset, because the processor and the observer job are
 * lateinit and are only assigned there.
 */
package com.jalnelix.android.dance.effect

import com.google.mediapipe.formats.proto.LandmarkProto.NormalizedLandmark
import com.google.mediapipe.formats.proto.LandmarkProto.NormalizedLandmarkList
import com.google.mediapipe.framework.Packet
import com.google.mediapipe.framework.PacketGetter
import com.jalnelix.android.dance.effect.node.FrameNode
import com.jalnelix.android.dance.effect.node.property
import com.jalnelix.android.dance.util.Log
import kotlin.math.sqrt
import kotlin.ranges.coerceIn
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch

/**
 * The constructor is private, so instances come only from create().
 */
class OkGestureEffect private constructor() : VideoEffect() {
    
    companion object {
        private const val TAG = "OKGestureEffect"
        private const val HAND_TRACKING_GRAPH = "hand_tracking.binarypb"
        private const val INPUT_STREAM = "input_video"
        private const val HAND_LANDMARKS_STREAM = "hand_landmarks"
        private const val NUM_HANDS_OPTION = "num_hands"
        private const val MODEL_COMPLEXITY_OPTION = "model_complexity"
        
        /**
         * Indices into MediaPipe's 21-point hand landmark list; later jointStraightness calls use
         * the same numbers as literals, for example 2, 3, 4 for the thumb MCP, IP and tip.
         */
        private const val WRIST = 0
        private const val THUMB_MCP = 2
        private const val THUMB_IP = 3
        private const val THUMB_TIP = 4
        private const val INDEX_MCP = 5
        private const val INDEX_PIP = 6
        private const val INDEX_TIP = 8
        private const val MIDDLE_MCP = 9
        private const val MIDDLE_PIP = 10
        private const val MIDDLE_TIP = 12
        private const val RING_MCP = 13
        private const val RING_PIP = 14
        private const val RING_TIP = 16
        private const val PINKY_MCP = 17
        private const val PINKY_PIP = 18
        private const val PINKY_TIP = 20

        fun create(): OkGestureEffect {
            return OkGestureEffect()
        }
    }
    
    /**
     * The score must be strictly greater than this value; a score exactly equal to it is not OK.
     */
    var confidenceThreshold: Float by property(defaultValue = 0.6f)
    
    /**
     * Measured in normalized image units as the wrist-to-middle-tip distance; hands smaller than
     * this score 0.
     */
    var minHandSize: Float by property(defaultValue = 0.05f)
    
    /**
     * Read on every frame and passed to setRunning, so toggling it takes effect on the next frame.
     */
    var enabled: Boolean by property(defaultValue = true)
    
    /**
     * Assigned in initProcessor; calling execute before onInitialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaPipeProcessor: MediaPipeProcessor

    /**
     * Updated only when a frame passes the threshold, so it keeps the score of the most recent OK
     * frame.
     */
    private var lastConfidence: Float = 0f
    /**
     * Marked volatile so reads on other threads see the latest value written by emitResult.
     */
    @Volatile
    private var isOkDetected: Boolean = false
    @Volatile
    private var lastScore: Float = 0f

    /**
     * Assigned in startEnabledObserver; onReset cancels it, so onReset requires a prior
     * onInitialize.
     */
    private lateinit var gestureProcessJob: Job
    
    /**
     * There is no replay, and a 64-slot buffer lets tryEmit succeed without suspending; once the
     * buffer is full with a slow collector, tryEmit returns false and that result is dropped.
     */
    private val _gestureFlow = MutableSharedFlow<Boolean>(
        replay = 0,
        extraBufferCapacity = 64
    )
    
    /**
     * Starts false and holds the filtered OK state that enabledFlow exposes read-only.
     */
    private val _enabledState = MutableStateFlow(false)
    private val _enabledStateFlow = _enabledState.asStateFlow()
    
    val enabledFlow: StateFlow<Boolean> get() = _enabledStateFlow
    
    override suspend fun onInitialize() {
        super.onInitialize()
        // The processor must exist before the observer starts, because detection results are only
        // produced after the processor is wired.
        initProcessor()
        startEnabledObserver()
    }
    
    override suspend fun onReset() {
        // Waits for the observer coroutine to finish before the base reset runs.
        gestureProcessJob.cancelAndJoin()
        super.onReset()
    }
    
    override suspend fun execute(frame: FrameNode) {
        // 设置MediaPipeProcessor运行状态与effect的启用状态一致
        mediaPipeProcessor.setRunning(enabled)
        
        // 传递输入纹理到MediaPipeProcessor进行AI检测
        mediaPipeProcessor.onInputFrame(inputTexture(frame), frame.frameId * 1000)
        
        // The input texture is forwarded unchanged; this effect only detects and does not draw.
        frame.shareValue(secondaryPort, inputTexture(frame))
    }
    
    private fun startEnabledObserver() {
        gestureProcessJob = scope.launch {
            // Repeats are dropped first, so debounce(150) emits a value only after it has held for
            // 150 ms without a change. scan then emits its seed (false, 0) before any result,
            // which matches the initial false in _enabledState.
            _gestureFlow
                .distinctUntilChanged()
                .debounce(150)
                // 1秒内连续的OK结果不再重复触发
                .scan(Pair(false, 0L)) { (_, lastTime), currentResult ->
                    val currentTime = System.currentTimeMillis()
                    // A second true within 1000 ms of the last accepted OK comes out as false and
                    // keeps the old timestamp. Only an accepted OK refreshes the 1 s window.
                    if (currentResult && currentTime - lastTime < 1000) {
                        // Example: an OK accepted at t=5000, then false, then OK at t=5600 gives
                        // 600 < 1000, so the output is (false, 5000). A further OK at t=6100 gives
                        // 1100, so it is accepted and stamped 6100.
                        Pair(false, lastTime)
                    } else {
                        // A false result passes through and keeps the earlier timestamp.
                        Pair(currentResult, if (currentResult) currentTime else lastTime)
                    }
                }
                .map { it.first }
                .distinctUntilChanged()
                .collect { isOk ->
                    _enabledState.value = isOk
                }
        }
    }
    
    private fun initProcessor() {
        mediaPipeProcessor = MediaPipeProcessor(
            glRenderer,
            scope,
            androidContext,
            eglManager.nativeContext,
            HAND_TRACKING_GRAPH,
            INPUT_STREAM
        )
        
        // These side packets configure the graph for one hand at model complexity 0, and they are
        // set before any frame is sent.
        val inputSidePackets = HashMap<String, Packet>()
        inputSidePackets[NUM_HANDS_OPTION] = mediaPipeProcessor.createIntPacket(1)
        inputSidePackets[MODEL_COMPLEXITY_OPTION] = mediaPipeProcessor.createIntPacket(0)
        mediaPipeProcessor.setInputSidePackets(inputSidePackets)
        
        // Each packet on the landmarks stream is decoded into a list with one
        // NormalizedLandmarkList per detected hand.
        val landmarksFlow = mediaPipeProcessor.observeStream(HAND_LANDMARKS_STREAM) { packet ->
            PacketGetter.getProtoVector(
                packet,
                NormalizedLandmarkList.parser()
            )
        }
        
        scope.launch {
            for (landmarks in landmarksFlow) {
                // Only the first hand is scored; an empty list is reported as not OK with score 0.
                if (landmarks.isNotEmpty()) {
                    detectOk(landmarks[0])
                } else {
                    emitResult(false, 0f)
                }
            }
        }
    }
    
    private fun detectOk(landmarks: NormalizedLandmarkList) {
        // computeOkScore reads indices up to 20, so shorter lists are rejected before indexing.
        if (landmarks.landmarkCount < 21) {
            emitResult(false, 0f)
            return
        }
        
        val score = computeOkScore(landmarks)
        val isOk = score > confidenceThreshold
        
        if (isOk) {
            lastConfidence = score
            Log.debug(TAG, "检测到OK手势，置信度: $score")
        }
        
        emitResult(isOk, score)
    }
    
    private fun emitResult(isOk: Boolean, score: Float) {
        // The return value of tryEmit is ignored, so a result that cannot be buffered is lost,
        // while isOkDetected and lastScore still update.
        _gestureFlow.tryEmit(isOk)
        isOkDetected = isOk
        lastScore = score
    }
    
    private fun computeOkScore(landmarks: NormalizedLandmarkList): Float {
        val lm = landmarks.landmarkList
        
        val wrist = lm[WRIST]
        val middleTip = lm[MIDDLE_TIP]
        // handSize uses only x and y and scales every later threshold, so the checks adapt to how
        // far the hand is from the camera.
        val handSize = landmarkDistance(wrist, middleTip)
        
        Log.verbose(TAG, "========== OK手势检测开始 ==========")
        Log.verbose(TAG, "手部基础信息:")
        Log.verbose(TAG, "  手腕坐标: (${wrist.x}, ${wrist.y})")
        Log.verbose(TAG, "  中指尖坐标: (${middleTip.x}, ${middleTip.y})")
        Log.verbose(TAG, "  手部尺寸: $handSize (最小要求: $minHandSize)")
        
        if (handSize < minHandSize) {
            Log.verbose(TAG, "❌ 手部尺寸过小，终止检测")
            return 0f
        }
        
        Log.verbose(TAG, "步骤0: 握拳检测...")
        // A fist also places fingertips near each other, so it is ruled out before the circle
        // test.
        val isFist = isFist(lm, handSize)
        if (isFist) {
            Log.verbose(TAG, "❌ 检测到握拳手势，终止OK检测")
            return 0f
        }
        Log.verbose(TAG, "✅ 非握拳手势，继续检测")
        
        val thumbTip = lm[THUMB_TIP]
        val indexTip = lm[INDEX_TIP]
        
        Log.verbose(TAG, "关键点位置:")
        Log.verbose(TAG, "  拇指尖: (${thumbTip.x}, ${thumbTip.y})")
        Log.verbose(TAG, "  食指尖: (${indexTip.x}, ${indexTip.y})")
        
        Log.verbose(TAG, "步骤1: 圆圈检测...")
        val thumbIndexDist = landmarkDistance(thumbTip, indexTip)
        // Smaller hands get a looser ratio. Example: handSize 0.2 gives closeThreshold 0.05, and a
        // tip distance of 0.02 gives circleScore 1 - 0.4 = 0.6.
        val baseThreshold = if (handSize < 0.15f) 0.30f else 0.25f
        val closeThreshold = handSize * baseThreshold
        
        Log.verbose(TAG, "圆圈检测详情:")
        Log.verbose(TAG, "  拇指食指距离: $thumbIndexDist")
        Log.verbose(TAG, "  基础阈值比例: $baseThreshold (手部尺寸 ${if(handSize < 0.15f) "<" else "≥"} 0.15)")
        Log.verbose(TAG, "  圆圈阈值: $closeThreshold (= $handSize × $baseThreshold)")
        
        val circleScore: Float
        if (thumbIndexDist <= closeThreshold) {
            circleScore = 1f - (thumbIndexDist / closeThreshold)
            Log.verbose(TAG, "  在基础阈值内: 评分 = 1 - ($thumbIndexDist / $closeThreshold) = $circleScore")
        } else {
            // Beyond the threshold the score falls linearly from 0.5 to 0 over 0.12 × handSize.
            // Example: for handSize 0.2 the maximum extra is 0.024, so a distance of 0.062 gives
            // extra 0.012 and a score of 0.25.
            val extraDistance = thumbIndexDist - closeThreshold
            val maxExtraDistance = 0.12f * handSize
            
            if (extraDistance <= maxExtraDistance) {
                circleScore = 0.5f * (1f - (extraDistance / maxExtraDistance))
                Log.verbose(TAG, "  在扩展范围内: 额外距离 = $extraDistance, 最大额外 = $maxExtraDistance")
                Log.verbose(TAG, "  扩展评分 = 0.5 × (1 - $extraDistance / $maxExtraDistance) = $circleScore")
            } else {
                circleScore = 0f
                Log.verbose(TAG, "  超出扩展范围: 额外距离 $extraDistance > 最大额外 $maxExtraDistance")
            }
        }
        
        // Continuing that example, 0.25 meets the 0.2 minimum for hands of size 0.10 or larger.
        val minCircleScore = if (handSize < 0.10f) 0.15f else 0.2f
        
        Log.verbose(TAG, "圆圈检测结果:")
        Log.verbose(TAG, "  圆圈评分: $circleScore")
        Log.verbose(TAG, "  最低要求: $minCircleScore")
        
        if (circleScore < minCircleScore) {
            Log.verbose(TAG, "❌ 圆圈评分过低，终止检测")
            return 0f
        }
        Log.verbose(TAG, "✅ 圆圈检测通过")
        
        Log.verbose(TAG, "步骤2: 位置合理性检查...")
        val centerX = (thumbTip.x + indexTip.x) / 2f
        val centerY = (thumbTip.y + indexTip.y) / 2f
        // The midpoint of the thumb and index tips must lie away from the wrist, at least 40% of
        // handSize, or 35% for hands under 0.10.
        val distToWrist = sqrt(((centerX - wrist.x) * (centerX - wrist.x) + (centerY - wrist.y) * (centerY - wrist.y)))
        val minDistToWrist = if (handSize < 0.10f) handSize * 0.35f else handSize * 0.4f
        
        Log.verbose(TAG, "位置检查详情:")
        Log.verbose(TAG, "  圆圈中心: ($centerX, $centerY)")
        Log.verbose(TAG, "  圆圈到手腕距离: $distToWrist")
        Log.verbose(TAG, "  最小要求距离: $minDistToWrist (${if(handSize < 0.10f) "35%" else "40%"} × $handSize)")
        
        if (distToWrist < minDistToWrist) {
            Log.verbose(TAG, "❌ 圆圈位置太靠近手腕，终止检测")
            return 0f
        }
        Log.verbose(TAG, "✅ 位置检查通过")
        
        Log.verbose(TAG, "步骤3: 拇指食指伸直度检查...")
        // These index triples match the thumb and index joint constants; each finger needs
        // straightness of at least 0.3.
        val thumbStraightness = jointStraightness(lm, 2, 3, 4)
        val indexStraightness = jointStraightness(lm, 5, 6, 8)
        
        Log.verbose(TAG, "拇指食指伸直度:")
        Log.verbose(TAG, "  拇指伸直度: $thumbStraightness (要求: ≥ 0.3)")
        Log.verbose(TAG, "  食指伸直度: $indexStraightness (要求: ≥ 0.3)")
        
        if (thumbStraightness < 0.3f || indexStraightness < 0.3f) {
            Log.verbose(TAG, "❌ 拇指或食指伸直度不足，终止检测")
            return 0f
        }
        Log.verbose(TAG, "✅ 拇指食指伸直度检查通过")
        
        Log.verbose(TAG, "步骤4: 其他手指检查...")
        val middleStraightness = jointStraightness(lm, 9, 10, 12)
        val ringStraightness = jointStraightness(lm, 13, 14, 16)
        val pinkyStraightness = jointStraightness(lm, 17, 18, 20)
        
        Log.verbose(TAG, "其他手指伸直度:")
        Log.verbose(TAG, "  中指: $middleStraightness (要求: ≥ 0.65)")
        Log.verbose(TAG, "  无名指: $ringStraightness (要求: ≥ 0.6)")
        Log.verbose(TAG, "  小指: $pinkyStraightness (要求: ≥ 0.55)")
        
        val dxMiddle = lm[12].x - centerX
        // The middle tip must sit clear of the circle centre. Writing the test as !(>) also
        // rejects a NaN distance.
        val distMiddleToCircle = sqrt(dxMiddle * (lm[12].x - centerX) + (lm[12].y - centerY) * (lm[12].y - centerY))
        val minSeparation = handSize * (if (handSize < 0.10f) 0.20f else 0.25f)
        
        Log.verbose(TAG, "中指分离检查:")
        Log.verbose(TAG, "  中指到圆圈距离: $distMiddleToCircle")
        Log.verbose(TAG, "  最小分离距离: $minSeparation")
        
        if (!(distMiddleToCircle > minSeparation)) {
            Log.verbose(TAG, "❌ 中指太靠近圆圈区域，终止检测")
            return 0f
        }
        Log.verbose(TAG, "✅ 中指分离检查通过")
        
        // The middle, ring and pinky fingers have separate minimums, strictest for the middle
        // finger.
        if (middleStraightness < 0.65f || ringStraightness < 0.6f || pinkyStraightness < 0.55f) {
            Log.verbose(TAG, "❌ 其他手指伸直度不足，终止检测")
            return 0f
        }
        Log.verbose(TAG, "✅ 其他手指伸直度检查通过")
        
        val avgOtherFingersStraightness = (middleStraightness + ringStraightness + pinkyStraightness) / 3f
        
        Log.verbose(TAG, "步骤5: 手指张开度检查...")
        // The palm centre is the midpoint of the wrist (0) and the middle MCP (9).
        val palmCenterX = (lm[0].x + lm[9].x) / 2f
        val palmCenterY = (lm[0].y + lm[9].y) / 2f
        val palmSpreadThreshold = if (handSize < 0.10f) handSize * 0.5f else handSize * 0.6f
        
        // Very small hands, under 0.08, need only one of the three fingertips away from the palm.
        val minOpenFingers = if (handSize < 0.08f) 1 else 2
        
        Log.verbose(TAG, "张开度检查参数:")
        Log.verbose(TAG, "  手掌中心: ($palmCenterX, $palmCenterY)")
        Log.verbose(TAG, "  最小掌心距离: $palmSpreadThreshold (${if(handSize < 0.10f) "50%" else "60%"} × $handSize)")
        Log.verbose(TAG, "  最少张开手指: $minOpenFingers")
        
        val openFingerListRaw = listOf(
            Pair("中指", lm[12]),
            Pair("无名指", lm[16]),
            Pair("小指", lm[20])
        )
        
        val openFingerList = openFingerListRaw.map { (name, tip) ->
            val distToPalm = sqrt(((tip.x - palmCenterX) * (tip.x - palmCenterX) + (tip.y - palmCenterY) * (tip.y - palmCenterY)))
            val isOpen = distToPalm > palmSpreadThreshold
            Log.verbose(TAG, "  ${name} 到掌心距离: $distToPalm ${if (isOpen) "✓" else "✗"}")
            isOpen
        }
        
        val openFingers = openFingerList.count { it }
        
        Log.verbose(TAG, "张开度检查结果:")
        Log.verbose(TAG, "  张开手指数: $openFingers")
        Log.verbose(TAG, "  要求最少: $minOpenFingers")
        
        if (openFingers < minOpenFingers) {
            Log.verbose(TAG, "❌ 手指没有充分张开，终止检测")
            return 0f
        }
        Log.verbose(TAG, "✅ 手指张开度检查通过")
        
        Log.verbose(TAG, "步骤6: 最终评分计算...")
        // openScore is 1/3, 2/3 or 1.
        val openScore = openFingers.toFloat() / 3f
        
        // Example: circle 0.6, other-finger average 0.8, openScore 1 and thumb plus index
        // straightness 1.6 give 0.24 + 0.24 + 0.2 + 0.16 = 0.84, and coerceIn keeps the result
        // within [0, 1].
        val score = 0.4f * circleScore + 0.3f * avgOtherFingersStraightness + 0.2f * openScore + 0.1f * (thumbStraightness + indexStraightness)
        val result = score.coerceIn(0f, 1f)
        
        Log.verbose(TAG, "评分组成:")
        Log.verbose(TAG, "  圆圈质量: $circleScore (权重: 40%)")
        Log.verbose(TAG, "  其他手指伸直度: $avgOtherFingersStraightness (权重: 30%)")
        Log.verbose(TAG, "  手指张开度: $openScore (权重: 20%)")
        Log.verbose(TAG, "  拇指食指伸直度: ${(thumbStraightness + indexStraightness) / 2f} (权重: 10%)")
        
        Log.verbose(TAG, "========== 最终结果 ==========")
        Log.verbose(TAG, "手部尺寸: $handSize")
        Log.verbose(TAG, "综合评分: $result")
        Log.verbose(TAG, "置信度阈值: $confidenceThreshold")
        Log.verbose(TAG, "是否识别为OK: ${result > confidenceThreshold}")
        Log.verbose(TAG, "================================")
        
        return result
    }
    
    /**
     * Returns the ratio of the end-to-end distance to the path through the middle joint. Collinear
     * points give 1, and a right angle with equal segments gives √2/2 ≈ 0.707. The clamp covers
     * float rounding above 1, and all three points coinciding gives 0.
     */
    private fun jointStraightness(lm: List<NormalizedLandmark>, a: Int, b: Int, c: Int): Float {
        val A = lm[a]
        val B = lm[b]
        val C = lm[c]
        val ab = landmarkDistance(A, B)
        val bc = landmarkDistance(B, C)
        val ac = landmarkDistance(A, C)
        val denom = ab + bc
        return if (denom > 0f) (ac / denom).coerceIn(0f, 1f) else 0f
    }
    
    /**
     * The distance is 2D only; the landmark z value is ignored.
     */
    private fun landmarkDistance(a: NormalizedLandmark, b: NormalizedLandmark): Float {
        val dx = a.x - b.x
        val dy = a.y - b.y
        return sqrt(dx * dx + dy * dy)
    }
    
    /**
     * Treats the hand as a fist when enough fingertips lie near the palm centre and enough fingers
     * are bent. Both counts run over all five fingers, including the thumb.
     */
    private fun isFist(lm: List<NormalizedLandmark>, handSize: Float): Boolean {
        val wrist = lm[0]
        
        Log.verbose(TAG, "握拳检测详情:")
        
        val palmCenterX = (wrist.x + lm[9].x) / 2f
        val palmCenterY = (wrist.y + lm[9].y) / 2f
        
        Log.verbose(TAG, "  手掌中心: ($palmCenterX, $palmCenterY)")
        
        val landmarksList = listOf(
            Pair("拇指", lm[4]),
            Pair("食指", lm[8]),
            Pair("中指", lm[12]),
            Pair("无名指", lm[16]),
            Pair("小指", lm[20])
        )
        
        var closeToPalm = 0
        // The radius scales with handSize; it is 0.65 × handSize for hands under 0.10 and 0.6 ×
        // handSize otherwise.
        val maxDistToPalm = if (handSize < 0.10f) handSize * 0.65f else handSize * 0.6f
        
        Log.verbose(TAG, "  最大掌心距离: $maxDistToPalm")
        
        landmarksList.forEach { (name, tip) ->
            val distToPalm = sqrt(((tip.x - palmCenterX) * (tip.x - palmCenterX) + (tip.y - palmCenterY) * (tip.y - palmCenterY)))
            val isClose = distToPalm < maxDistToPalm
            Log.verbose(TAG, "  ${name} 到掌心: $distToPalm ${if (isClose) "✓靠近" else "✗远离"}")
            if (isClose) closeToPalm++
        }
        
        val fingerNames = listOf("拇指", "食指", "中指", "无名指", "小指")
        val fingerStraightness = listOf(
            jointStraightness(lm, 2, 3, 4),
            jointStraightness(lm, 5, 6, 8),
            jointStraightness(lm, 9, 10, 12),
            jointStraightness(lm, 13, 14, 16),
            jointStraightness(lm, 17, 18, 20)
        )
        
        var curved = 0
        // A finger counts as bent when its straightness falls below 0.60, which is looser than the
        // 0.3 minimum that computeOkScore requires for the thumb and index.
        val curveThreshold = 0.60f
        
        fingerStraightness.forEachIndexed { index, straightness ->
            val isCurved = straightness < curveThreshold
            Log.verbose(TAG, "  ${fingerNames[index]}伸直度: $straightness ${if (isCurved) "✓弯曲" else "✗伸直"}")
            if (isCurved) curved++
        }
        
        // Hands under 0.08 need 3 of 5 for each count, others need 4. Example: with 4 tips close
        // to the palm but only 3 bent fingers, a normal-size hand is not treated as a fist.
        val requiredClose = if (handSize < 0.08f) 3 else 4
        val requiredCurved = if (handSize < 0.08f) 3 else 4
        
        Log.verbose(TAG, "握拳判断结果:")
        Log.verbose(TAG, "  靠近掌心: $closeToPalm/$requiredClose")
        Log.verbose(TAG, "  弯曲手指: $curved/$requiredCurved")
        Log.verbose(TAG, "  是否握拳: ${closeToPalm >= requiredClose && curved >= requiredCurved}")
        
        return closeToPalm >= requiredClose && curved >= requiredCurved
    }
}
