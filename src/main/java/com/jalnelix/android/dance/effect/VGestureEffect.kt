/*
 * Detects a V-sign from MediaPipe hand landmarks and publishes it as a debounced boolean state.
 * Each frame, execute switches the processor on or off, feeds it the input texture with a
 * timestamp of frameId times 1000, and forwards the same texture to secondaryPort unchanged. A
 * coroutine reads landmark lists from the hand_landmarks stream, scores the first hand with
 * geometric heuristics, and pushes the raw boolean into gestureEvents. observeDetections filters
 * those events into gestureStateFlow. onInitialize must run before execute or onReset, because it
 * assigns both lateinit fields.
 */
package com.jalnelix.android.dance.effect

import com.google.mediapipe.formats.proto.LandmarkProto
import com.google.mediapipe.framework.Packet
import com.google.mediapipe.framework.PacketGetter
import com.jalnelix.android.dance.effect.node.FrameNode
import com.jalnelix.android.dance.effect.node.createProperty
import com.jalnelix.android.dance.util.Log
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Component that attempts to detect a V-sign with the index and middle finger.
 */
class VGestureEffect private constructor() : VideoEffect() {

    // ==================== Configuration ====================
    var confidenceThreshold by createProperty(0.65f)
    /**
     * Compared against the wrist to middle-fingertip distance in normalized image coordinates; any
     * hand smaller than this scores 0.
     */
    var minHandSize by createProperty(0.05f)
    /**
     * Read on every execute call, so a change takes effect on the next frame.
     */
    var enabled by createProperty(true)

    // ==================== Gesture State ====================
    private lateinit var gestureProcessJob: Job

    /**
     * The extra buffer lets tryEmit return at once while the collector lags; if all 64 slots fill,
     * tryEmit returns false and that event is lost.
     */
    private val gestureEvents = MutableSharedFlow<Boolean>(
        extraBufferCapacity = 64
    )

    /**
     * Starts false and is written only by the collector in observeDetections.
     */
    private val _gesture = MutableStateFlow(false)
    val gestureStateFlow: StateFlow<Boolean> = _gesture.asStateFlow()

    // ==================== MediaPipe Processor ====================
    private lateinit var mediaPipeProcessor: MediaPipeProcessor

    // ==================== Effect lifecycle ====================
    override suspend fun onInitialize() {
        super.onInitialize()
        initProcessor()
        observeDetections()
    }

    override suspend fun onReset() {
        // Waits for the debounce collector to finish before the base reset runs; the landmark loop
        // started in initProcessor is a separate job and is not cancelled here.
        gestureProcessJob.cancelAndJoin()
        super.onReset()
    }

    override suspend fun execute(frame: FrameNode) {
        mediaPipeProcessor.setRunning(enabled)
        mediaPipeProcessor.onInputFrame(frame.inputTexture, frame.frameId * 1000)
        // The effect draws nothing; the input texture passes straight through.
        frame.shareValue(secondaryPort, frame.inputTexture)
    }

    // ==================== Gesture processing (debounce) ====================
    private fun observeDetections() {
        // Repeats are dropped first, then a value passes only after 150 ms with no newer one. The
        // scan state pairs the last output with the wall-clock time of the last accepted true. For
        // example, a true accepted at t=0, a false at 400 and a true at 800 give false at 800,
        // because 800 is under 1000; the stored time stays 0. The state then stays false until a
        // later true arrives at least 1000 ms after the last accepted one.
        gestureProcessJob = scope.launch {
            gestureEvents
                .distinctUntilChanged()
                .debounce(150)
                .scan(false to 0L) { acc, current ->
                    val (_, timestamp) = acc
                    val now = System.currentTimeMillis()
                    // 防抖：如果连续两次都是手势，且间隔小于1秒，则忽略第二次
                    val shouldEmit = if (current && (now - timestamp) < 1000) {
                        false
                    } else {
                        current
                    }
                    // The timestamp moves only when a true is accepted, so suppressed trues do not
                    // extend the one-second window.
                    shouldEmit to (if (shouldEmit && current) now else timestamp)
                }
                .map { (isDetected, _) -> isDetected }
                .distinctUntilChanged()
                .collect {
                    // The initial false that scan emits matches the starting value, so it causes
                    // no visible change.
                    _gesture.value = it
                }
        }
    }

    private fun initProcessor() {
        mediaPipeProcessor = MediaPipeProcessor(
            renderManager = glRenderer,
            scope = scope,
            context = androidContext,
            glContextHandle = eglManager.nativeContext,
            graphName = HAND_TRACKING_GRAPH,
            inputStream = INPUT_VIDEO_STREAM
        ).apply {
            setInputSidePackets(HashMap<String, Packet>().apply {
                // Configure MediaPipe to detect only one hand and use the lightweight model
                this[NUM_HANDS_OPTION] = createIntPacket(1)
                this[MODEL_COMPLEXITY_OPTION] = createIntPacket(MODEL_LITE)
            })
        }

        // Each packet is parsed into a list of landmark lists, one per detected hand, and
        // delivered through the returned channel.
        val landmarkChannel = mediaPipeProcessor.observeStream(LANDMARKS_STREAM) { packet ->
            PacketGetter.getProtoVector(
                packet,
                LandmarkProto.NormalizedLandmarkList.parser()
            )
        }

        scope.launch {
            for (landmarks in landmarkChannel) {
                // Only the first hand is scored; an empty list counts as no gesture.
                if (landmarks.isNotEmpty()) {
                    detectFromLandmarks(landmarks[0])
                } else {
                    emitDetection(false)
                }
            }
        }
    }

    private fun emitDetection(detected: Boolean) {
        gestureEvents.tryEmit(detected)
    }

    private fun detectFromLandmarks(landmarks: LandmarkProto.NormalizedLandmarkList) {
        // The 21-point hand layout is required, because scoreVSign reads indices up to 20.
        if (landmarks.landmarkCount < 21) {
            emitDetection(false)
            return
        }

        val score = scoreVSign(landmarks)
        // The comparison is strict, so a score equal to the threshold is not a detection.
        val detected = score > confidenceThreshold
        
        if (detected) {
            Log.debug(TAG, "检测到V手势，置信度: $score")
        }
        
        emitDetection(detected)
    }

    // 简单的V手势启发式：检测食指和中指张开
    private fun scoreVSign(landmarks: LandmarkProto.NormalizedLandmarkList): Float {
        val lm = landmarks.landmarkList
        // 关键点索引：0 为手腕
        val wrist = lm[0]

        // 基准尺寸：手腕到中指指尖的距离，粗略反映手大小
        val baseSize = landmarkDistance(wrist, lm[MIDDLE_TIP])
        // Tiny or far-away hands are rejected before any other geometry is computed.
        if (baseSize < minHandSize) return 0f

        val indexStraight = fingerStraightness(lm, INDEX_MCP, INDEX_PIP, INDEX_TIP)
        val middleStraight = fingerStraightness(lm, MIDDLE_MCP, MIDDLE_PIP, MIDDLE_TIP)
        val ringStraight = fingerStraightness(lm, RING_MCP, RING_PIP, RING_TIP)
        val pinkyStraight = fingerStraightness(lm, PINKY_MCP, PINKY_PIP, PINKY_TIP)

        // 判定食指和中指伸直
        val extendedThr = 0.7f
        // Straightness ratios above this count as extended.
        val foldedThr = 0.55f
        val indexExtended = indexStraight > extendedThr
        val middleExtended = middleStraight > extendedThr
        // 记录其他手指是否卷曲（仅保留信息，不参与评分）
        val otherFoldPenalty = ringStraight < foldedThr && pinkyStraight < foldedThr
        
        // 无论是否包含无名指和小指，只要食指和中指伸直即可
        if (!(indexExtended && middleExtended)) return 0f

        // 计算食指和中指的方向（从MCP到TIP的单位向量）
        val indexDir = unitDirection(lm[INDEX_MCP], lm[INDEX_TIP])
        // Directions run from knuckle to tip in the 2D image plane; the angle between them lies in
        // 0 to 180 degrees.
        val middleDir = unitDirection(lm[MIDDLE_MCP], lm[MIDDLE_TIP])
        // 计算真实角度（0~180）
        val angDeg = angleBetween(indexDir, middleDir)

        // 计算手指分离度（两指尖距离 / 平均指长）- 动态阈值
        val indexTip = lm[INDEX_TIP]
        val middleTip = lm[MIDDLE_TIP]

        val tipsDist = landmarkDistance(indexTip, middleTip)

        val indexDist = landmarkDistance(lm[INDEX_MCP], lm[INDEX_TIP])
        val middleDist = landmarkDistance(lm[MIDDLE_MCP], lm[MIDDLE_TIP])
        // The floor keeps the separation ratio finite when both finger lengths collapse to zero.
        val avgFingerLength = maxOf(1e-4f, (indexDist + middleDist) / 2f)

        // 更宽松的动态阈值：根据角度微调
        val minSepNorm = when {
            // The first matching branch wins. At 50 degrees the minimum is 0.45. At 40 degrees it
            // is 0.45 for a hand with baseSize under 0.1, and 0.5 otherwise.
            angDeg >= 65f -> 0.35f  // 角度很大：放宽到0.35
            angDeg >= 55f -> 0.4f   // 角度大：放宽到0.4
            angDeg >= 45f || baseSize < 0.1f -> 0.45f  // V手势区或手较小：放宽到0.45
            else -> 0.5f            // 角度小：0.5（避免误报）
        }
        val sepNorm = (tipsDist / avgFingerLength)
        // The score rises linearly from 0 at the minimum to 1 at the minimum plus 0.35. For
        // example, sepNorm 0.6 with a minimum of 0.45 gives 0.15/0.35 ≈ 0.43.
        val sepScore = ((sepNorm - minSepNorm) / 0.35f).coerceIn(0f, 1f)

        Log.verbose(TAG, "分离度: tipsDist=$tipsDist, avgFingerLen=$avgFingerLength, angle=$angDeg, minNorm=$minSepNorm, norm=$sepNorm, score=$sepScore")

        if (sepScore <= 0f) {
            return 0f
        }

        // 手掌中心：手腕与中指MCP的中点
        val centerX = (wrist.x + lm[MIDDLE_MCP].x) / 2f
        val centerY = (wrist.y + lm[MIDDLE_MCP].y) / 2f
        // Both raised fingertips must lie farther from the palm centre than 0.55 finger lengths
        // for small hands, or 0.6 for larger ones.
        val th = (if (baseSize < 0.1f) foldedThr else 0.6f) * avgFingerLength

        val indexFar = pointDistance(indexTip.x, indexTip.y, centerX, centerY) > th
        val middleFar = pointDistance(middleTip.x, middleTip.y, centerX, centerY) > th

        // 食指或中指距离不够远，不是有效的V手势
        if (!indexFar || !middleFar) return 0f

        val ringTip = lm[RING_TIP]
        val pinkyTip = lm[PINKY_TIP]
        val thumbTip = lm[THUMB_TIP]

        val ringDist = pointDistance(ringTip.x, ringTip.y, centerX, centerY)
        val pinkyDist = pointDistance(pinkyTip.x, pinkyTip.y, centerX, centerY)
        val thumbDist = pointDistance(thumbTip.x, thumbTip.y, centerX, centerY)
        // Ring and pinky tips use 0.5 finger lengths and the thumb uses 0.45 to decide whether
        // each is away from the palm.
        val otherTh = 0.5f * avgFingerLength
        val ringFar = ringDist > otherTh
        val pinkyFar = pinkyDist > otherTh
        val thumbFar = thumbDist > avgFingerLength * 0.45f

        // 更严格：如果其他手指过于伸直，直接拒绝
        if (ringStraight > 0.65f && pinkyStraight > 0.65f) {
            Log.verbose(TAG, "❌ 其他手指过于伸直，拒绝检测")
            return 0f
        }

        // 更宽松：允许最多1个其他手指张开
        val fullyClosedFarCount = listOf(ringFar, pinkyFar, thumbFar).count { it }
        // At most one of ring, pinky and thumb may be away from the palm.
        if (fullyClosedFarCount >= 2) {
            Log.verbose(TAG, "❌ 其他手指过多张开(≥2)，拒绝检测")
            return 0f
        }

        val angle = angDeg.coerceIn(15f, 75f)
        // A triangle that peaks at 1 at 45 degrees and falls to 0 at 15 and 75. For example, 60
        // degrees gives 1 − 15/30 = 0.5.
        val angleScore = if (angDeg >= 15f && angDeg <= 75f) {
            // 线性衰减，在45度处达到最大值
            1f - (abs(angDeg - 45f) / 30f).coerceIn(0f, 1f)
        } else {
            0f // 角度过小或过大，不是V手势
        }

        // 方向检测：检查食指和中指的平均方向是否朝下（V手势不应该朝下）
        val sumX = indexDir[0] + middleDir[0]
        // The two unit directions are summed and renormalized. If they cancel out, avgDirY is 0
        // and the check passes.
        val sumY = indexDir[1] + middleDir[1]
        val sumLen = sqrt(sumX * sumX + sumY * sumY)
        val avgDirY = if (sumLen > 0f) sumY / sumLen else 0f
        val downThreshold = 0.2f

        Log.verbose(TAG, "方向检查: avgDirY=$avgDirY (数值越大表示越接近某一端), 阈值=$downThreshold")

        // 只有在方向正常的情况下才返回评分
        if (avgDirY < -downThreshold) {
            Log.verbose(TAG, "❌ V手势朝下，拒绝检测")
            return 0f
        }
        Log.verbose(TAG, "✅ 非朝下，允许通过")

        // 综合评分：更重视方向与分离，削弱对伸直度的依赖
        val thumbStraight = fingerStraightness(lm, THUMB_CMC, THUMB_MCP, THUMB_TIP)
        val foldedAvg = (ringStraight + pinkyStraight) / 2f
        val foldedScore = 1f - max(0f, min(1f, foldedAvg))
        val thumbFoldedScore = (1f - thumbStraight).coerceIn(0f, 1f)
        val straightness = ((indexStraight + middleStraight) / 2f).coerceIn(0f, 1f)

        // The weights sum to 1 and each term lies in 0..1. For example, sep 0.43, straight 0.95,
        // angle 0.5, folded 0.6 and thumb 0.2 give 0.5825, which is below the default threshold of
        // 0.65.
        val rawScore = 0.4f * sepScore + 0.25f * straightness + 0.25f * angleScore + (0.07f * foldedScore + 0.03f * thumbFoldedScore)
        val final = rawScore.coerceIn(0f, 1f)

        Log.verbose(TAG, "V手势评分: sep=$sepScore, straight=$straightness, angle=$angleScore, othersFold=$foldedScore, thumbFold=$thumbFoldedScore, final=$final, angleDeg=$angDeg, handSize=$baseSize")

        return final
    }

    // 计算手指“伸直/弯曲”程度（用 MCP-PIP-TIP 的直线度）
    private fun fingerStraightness(lm: List<LandmarkProto.NormalizedLandmark>, i1: Int, i2: Int, i3: Int): Float {
        // Returns the direct knuckle-to-tip distance divided by the path through the middle joint.
        // Collinear points give 1; a right angle with equal segments gives about 0.71. A
        // zero-length path gives 0.
        val p1 = lm[i1] // mcp
        val p2 = lm[i2] // pip
        val p3 = lm[i3] // tip
        val d13 = landmarkDistance(p1, p3)
        // 伸直越直，d13 越接近 d12 + d23，比值越接近 1
        val denom = landmarkDistance(p1, p2) + landmarkDistance(p2, p3)
        return if (denom > 0f) (d13 / denom).coerceIn(0f, 1f) else 0f
    }

    /**
     * Only x and y are used; the landmark depth is ignored.
     */
    private fun landmarkDistance(a: LandmarkProto.NormalizedLandmark, b: LandmarkProto.NormalizedLandmark): Float {
        val dx = a.x - b.x
        val dy = a.y - b.y
        return sqrt(dx * dx + dy * dy)
    }

    private fun pointDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x1 - x2
        val dy = y1 - y2
        return sqrt(dx * dx + dy * dy)
    }

    private fun unitDirection(a: LandmarkProto.NormalizedLandmark, b: LandmarkProto.NormalizedLandmark): FloatArray {
        val dx = b.x - a.x
        val dy = b.y - a.y
        val norm = sqrt(dx * dx + dy * dy)
        // A zero-length segment yields a zero vector, which makes angleBetween report 90 degrees.
        return if (norm > 0f) floatArrayOf(dx / norm, dy / norm) else floatArrayOf(0f, 0f)
    }

    private fun angleBetween(u: FloatArray, v: FloatArray): Float {
        // cos(theta) = dot(u,v)
        val dot = (u[0] * v[0] + u[1] * v[1]).coerceIn(-1f, 1f)
        return Math.toDegrees(acos(dot).toDouble()).toFloat()
    }

    companion object {
        private const val TAG = "VGestureEffect"

        // MediaPipe Graph配置
        private const val HAND_TRACKING_GRAPH = "hand_tracking.binarypb"
        private const val INPUT_VIDEO_STREAM = "input_video"
        private const val LANDMARKS_STREAM = "hand_landmarks"
        private const val NUM_HANDS_OPTION = "num_hands"
        private const val MODEL_COMPLEXITY_OPTION = "model_complexity"
        private const val MODEL_LITE = 0

        // 手指关键点索引
        private const val THUMB_CMC = 2
        private const val THUMB_MCP = 3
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

        // ==================== Factory ====================
        fun create(): VGestureEffect {
            // The constructor is private, so this is the only way to obtain an instance.
            return VGestureEffect()
        }
    }
}
