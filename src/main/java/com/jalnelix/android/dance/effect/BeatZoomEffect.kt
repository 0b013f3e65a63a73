/*
 * BeatZoomEffect takes beat intensities through onBeat and, once per frame in execute, eases a
 * smoothed intensity toward the latest beat and uses it to drive three chained render passes.
 * onBeat clamps each input and hands it to updateBpm, which keeps up to ten inter-beat intervals,
 * estimates BPM from them and scales the attack and release speeds. onBeat also records
 * beatStrength and the pulse time. execute reads that shared state and zeroes beatStrength after a
 * hold that depends on BPM. It then smooths currentIntensity and either passes the input texture
 * through, when the intensity is below 0.02, or renders scale, exposure and blur passes into newly
 * allocated textures.
 */
package com.jalnelix.android.dance.effect

import com.jalnelix.android.dance.effect.node.FrameNode
import com.jalnelix.android.dance.effect.node.property
import com.jalnelix.android.dance.effect.opengl.TextureRenderer
import com.jalnelix.android.dance.util.Log
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin

/**
 * èŠ‚æ‹ç¼©æ”¾ç‰¹æ•ˆï¼ˆOpenGLç‰ˆæœ¬ï¼‰
 *
 * æ ¹æ®éŸ³é¢‘èŠ‚æ‹å¼ºåº¦åŠ¨æ€è°ƒæ•´è§†é¢‘çš„ç¼©æ”¾æ¯”ä¾‹å’Œæ›å…‰ï¼Œ
 * å®žçŽ°â€œèŠ‚å¥æ„Ÿå¾‹åŠ¨â€è§†è§‰æ•ˆæžœã€‚æ”¯æŒèŠ‚æ‹æ¯”ä¾‹ã€æ›å…‰å¼ºåº¦ã€
 * åç§»é‡ã€ç°åº¦ä¿®æ­£ä»¥åŠæ¨¡ç³Šæ³¢å½¢æ•ˆæžœçš„è®¾ç½®ã€‚
 *
 * BPM è‡ªé€‚åº”ï¼šè‡ªåŠ¨æ ¹æ®èŠ‚å¥é€Ÿåº¦è°ƒæ•´è¿‡æ¸¡åŠ¨ç”»é€Ÿåº¦ã€‚
 */
class BeatZoomEffect : VideoEffect() {

    // ä½¿ç”¨å±žæ€§å§”æ‰˜å®šä¹‰å‚æ•°
    /** èŠ‚æ‹ç¼©æ”¾æ¯”ä¾‹ï¼ˆé»˜è®¤ 0.08ï¼‰ */
    var scaleStrength: Float by property(0.08f)

    /** èŠ‚æ‹æ›å…‰å¼ºåº¦ï¼ˆé»˜è®¤ 0.7ï¼‰ */
    var exposureStrength: Float by property(0.7f)

    /** æ›å…‰é¢å¤–åç§»å€¼ï¼ˆé»˜è®¤ 0.0ï¼‰ */
    var exposureOffset: Float by property(0.0f)

    /** ç°åº¦ä¿®æ­£é¢å¤–å¼ºåº¦ï¼ˆé»˜è®¤ 1.0ï¼‰ */
    var grayscaleCorrection: Float by property(1.0f)

    /** èŠ‚æ‹æ¨¡ç³Šç¼©æ”¾æ¯”ä¾‹ï¼ˆé»˜è®¤ 0.15ï¼‰ */
    var blurStrength: Float by property(0.15f)

    /** æ¨¡ç³Šä¸­å¿ƒç‚¹ X åæ ‡ï¼ˆé»˜è®¤ 0.5ï¼Œç”»é¢ä¸­å¿ƒï¼‰ */
    var blurCenterX: Float by property(0.5f)

    /** æ¨¡ç³Šä¸­å¿ƒç‚¹ Y åæ ‡ï¼ˆé»˜è®¤ 0.5ï¼Œç”»é¢ä¸­å¿ƒï¼‰ */
    var blurCenterY: Float by property(0.5f)

    /** æ¨¡ç³Šè´¨é‡ï¼ˆé»˜è®¤ 20.0ï¼Œå½±å“é‡‡æ ·ç‚¹æ•°é‡ï¼‰ */
    var blurQuality: Float by property(20.0f)

    /** é‡‡æ ·æ ·æœ¬ç¼©æ”¾ç³»æ•°ï¼ˆé»˜è®¤ 8.0ï¼Œå½±å“æ¨¡ç³Šæ‰©æ•£èŒƒå›´ï¼‰ */
    var blurSampleScale: Float by property(8.0f)

    /** é‡‡æ ·æ ·æœ¬åç½®ï¼ˆé»˜è®¤ 5.0ï¼Œå½±å“é‡‡æ ·åç§±ä¸­å¿ƒåç§»ï¼‰ */
    var blurSampleBias: Float by property(5.0f)

    /** æƒé‡è¡°å‡ç³»æ•°ï¼ˆé»˜è®¤ 0.965ï¼Œè¶Šå°è¡°å‡è¶Šå¿«ï¼‰ */
    var blurWeightDecay: Float by property(0.965f)

    /** å½’ä¸€åŒ–é‡‡æ ·æ•°ï¼ˆé»˜è®¤ 50.0ï¼Œç”¨äºŽæƒé‡è®¡ç®—ï¼‰ */
    var blurNormalizationSample: Float by property(50.0f)

    /** æŠ–åŠ¨æ•ˆæžœå¼ºåº¦ï¼ˆé»˜è®¤ 0.1ï¼‰ */
    var blurDither: Float by property(0.1f)

    /** è¾¹ç•Œå¤„ç†æ–¹å¼ï¼ˆé»˜è®¤ 1ï¼Œé•œåƒé‡å¤ï¼š0=æ‹‰ä¼¸è¾¹ç¼˜åƒç´ ï¼Œ1=é•œåƒé‡å¤ï¼‰ */
    var blurBorderType: Int by property(1)

    /** æ¨¡ç³Šé€æ˜Žåº¦å¤„ç†ï¼ˆé»˜è®¤ 0ï¼Œç‹¬ç«‹å¤„ç†ï¼š0=ç‹¬ç«‹å¤„ç†ï¼Œ1=åŒæ­¥å¤„ç†ï¼‰ */
    var blurAlpha: Int by property(0)

    /** æ¨¡ç³Šç±»åž‹ï¼ˆé»˜è®¤ 2ï¼Œä¸­å¿ƒç¼©æ”¾ï¼š0=å¾„å‘çŽ¯å½¢ï¼Œ1=å¾„å‘æ‰‡å½¢ï¼Œ2=ä¸­å¿ƒç¼©æ”¾ï¼Œ3=è½®å»“æ¨¡ç³Šï¼Œ4=é«˜æ–¯æ¨¡ç³Šï¼Œ5=å‡å€¼æ¨¡ç³Šï¼‰ */
    var blurType: Int by property(2)

    /** ç›´æŽ¥è°ƒæ•´äº®åº¦æ•ˆæžœï¼ˆé»˜è®¤ 1ï¼š0=ç›´æŽ¥è°ƒæ•´äº®åº¦ï¼Œ1=è¿›è¡ŒGammaçŸ«æ­£ï¼‰ */
    var useLinearLight: Int by property(1)

    /** è‡ªå®šä¹‰Gammaæ›²çº¿ï¼ˆé»˜è®¤ 2.2ï¼Œä¿æŒåŽŸæœ‰äº®åº¦æ›²çº¿ï¼‰ */
    var gamma: Float  by property(2.2f)

    /** æœ€åŽä¸€å¸§èŠ‚æ‹å¼ºåº¦ï¼ˆ0-1ï¼‰ */
    private var beatStrength = 0f

    /**
     * Smoothed intensity that execute eases toward beatStrength each frame and clamps to 0..1;
     * scale, exposure, blur and wobble are all derived from it.
     */
    private var currentIntensity = 0f

    /** æœ€åŽä¸€å¸§å¸§æ—¶é—´ï¼ˆæ¯«ç§’ï¼‰ */
    private var lastFrameTimeMillis = 0L

    /** æœ€åŽä¸€æ¬¡æ”¶åˆ°èŠ‚æ‹çš„æ—¶é—´ï¼ˆæ¯«ç§’ï¼‰ */
    private var lastBeatTimeMillis = 0L

    /** æœ€åŽä¸€æ¬¡èŠ‚æ‹è¾“å…¥æ—¶é—´ï¼ˆæ¯«ç§’ï¼‰ */
    private var lastBeatInputTimeMillis = 0L

    /** åŸºç¡€è¿‡æ¸¡é€Ÿåº¦ï¼ˆå¯¹åº” 120 BPMï¼‰ */
    private var baseAttackSpeed = 8f
    /**
     * Release rate paired with baseAttackSpeed; execute restores releaseSpeed from it when the BPM
     * state is reset at zero intensity.
     */
    private var baseReleaseSpeed = 2.5f

    /** å½“å‰è¿‡æ¸¡é€Ÿåº¦ï¼ˆæ ¹æ® BPM è‡ªé€‚åº”ï¼‰ */
    private var attackSpeed = 8f
    /**
     * Per-second rate used while currentIntensity is falling; updateBpm sets it to
     * baseReleaseSpeed times the BPM multiplier.
     */
    private var releaseSpeed = 2.5f

    /** èŠ‚æ‹è¶…æ—¶æ£€æµ‹æ—¶é—´ */
    private val autoDecayDelayMs = 250L

    /** èŠ‚æ‹é—´éš”åŽ†å²ï¼ˆç”¨äºŽä¼°ç®— BPMï¼‰ */
    private var beatIntervals = ArrayDeque<Long>(10)

    /** å½“å‰ä¼°ç®—çš„ BPM */
    private var bpm = 120f

    private var beatHold = 0.0f

    // ç”¨äºŽè®¡ç®—â€œå†·å´æœŸâ€çš„æœ€åŽè„‰å†²æ—¶é—´
    private var lastPulseTimeMillis = 0L

    companion object {
        private const val LOG_TAG = "BeatZoomEffect"
        private const val BEAT_TIMEOUT_MS = 1500L
        /**
         * Uniform names passed to glRenderer.setUniform by the render passes in execute.
         */
        private const val SCALE_UNIFORM_NAME = "u_scale"
        private const val EXPOSURE_UNIFORM_NAME = "u_exposure"
        private const val OFFSET_UNIFORM_NAME = "u_offset"
        private const val GRAYSCALE_UNIFORM_NAME = "u_grayscaleCorrection"
        private const val BLUR_UNIFORM_NAME = "u_blurIntensity"
        private const val DITHER_UNIFORM_NAME = "u_dither"
        private val SCALE_PASS_TAG = ""

        private val EXPOSURE_PASS_TAG = ""

        private val BLUR_PASS_TAG = ""

        /**
         * åˆ›å»ºèŠ‚æ‹ç¼©æ”¾ç‰¹æ•ˆå®žä¾‹
         *
         * @return èŠ‚æ‹ç¼©æ”¾ç‰¹æ•ˆå®žä¾‹
         */
        fun create(): BeatZoomEffect {
            // Returns a new instance with every property at its default and the BPM estimate at
            // 120.
            return BeatZoomEffect()
        }
    }

    /**
     * æ ¹æ®èŠ‚æ‹é—´éš”åŠ¨æ€è°ƒæ•´ BPM å’ŒåŠ¨ç”»é€Ÿåº¦
     */
    private fun updateBpm(inTen: Float) {
        // Uses the wall clock, so intervals are measured in real milliseconds between onBeat
        // calls.
        val currentTime = System.currentTimeMillis()

        // Only inputs above 0.1 count as beats; weaker ones neither add an interval nor move
        // lastBeatInputTimeMillis (see the last line of this method).
        if (inTen > 0.1f) { // åªæœ‰å¼ºèŠ‚æ‹æ‰è®¡å…¥ BPM
            // The first strong beat only sets the timestamp, because there is no earlier beat to
            // measure an interval from.
            if (lastBeatInputTimeMillis > 0) {
                val interval = currentTime - lastBeatInputTimeMillis
                // è¿‡æ»¤æŽ‰è¿‡å¿«æˆ–è¿‡æ…¢çš„é—´éš”ï¼ˆ20-600 BPM èŒƒå›´ï¼‰
                if (interval in 100..3000) {
                    // Intervals of 100..3000 ms are kept; the deque is capped at ten entries by
                    // dropping the oldest.
                    beatIntervals.add(interval)
                    if (beatIntervals.size > 10) beatIntervals.removeFirst()

                    // è®¡ç®—å¹³å‡é—´éš”
                    if (beatIntervals.size >= 3) {
                        // Needs at least three intervals. For example, 500, 500 and 520 ms average
                        // 506.7 ms, which gives bpm ≈ 118.4, multiplier 1.2, attack 9.6 and
                        // release 3.0; a 200 ms average would give 300, which is clamped to 200.
                        val avgInterval = beatIntervals.average()
                        bpm = (60000f / avgInterval.toFloat()).coerceIn(60f, 200f)

                        // --- æ ¸å¿ƒé€»è¾‘ï¼šBPM è¶Šé«˜ï¼ŒåŠ¨ç”»è¶Šçµæ•ä¸”è¶Šç´§å‡‘ ---
                        val speedMultiplier = when {
                            // Thresholds are checked from the top down, so 140 or more gets 1.5
                            // before the 100 check is reached.
                            bpm >= 140f -> 1.5f // å¿«èŠ‚å¥ä¸‹åŠ é€Ÿ 50%
                            bpm >= 100f -> 1.2f // ä¸­èŠ‚å¥ä¸‹åŠ é€Ÿ 20%
                            else -> 1.0f
                        }

                        attackSpeed = baseAttackSpeed * speedMultiplier
                        releaseSpeed = baseReleaseSpeed * speedMultiplier

                        Log.verbose(
                            LOG_TAG,
                            "${bpm.toInt()}${"".format(speedMultiplier)}"
                        )
                    }
                }
            }
        }
        // Updated after the interval check so that the next interval is measured from this strong
        // beat.
        if (inTen > 0.1f) lastBeatInputTimeMillis = currentTime
    }

    /**
     * æŽ¥æ”¶éŸ³é¢‘èŠ‚æ‹å¼ºåº¦
     *
     * @param inTen èŠ‚æ‹å¼ºåº¦ï¼ˆ0.0-1.0ï¼‰
     */
    fun onBeat(inTen: Float) {
        // Out-of-range input is clamped, so 1.4 is treated as 1.0 and negative values as 0.
        val intensity = inTen.coerceIn(0f, 1f)
        val currentTime = System.currentTimeMillis()

        // Until execute has run once, weak inputs are dropped entirely and touch neither BPM nor
        // beatStrength.
        if (lastFrameTimeMillis == 0L && intensity < 0.05f) {
            Log.verbose(LOG_TAG, "$intensity")
            return
        }

        // BPM is updated before beatStrength so that the debug log below reports the new estimate.
        updateBpm(intensity)

        if (intensity > 0.05f) {
            // Pulses within 100 ms of the previous one, while beatStrength is non-zero, merge by
            // taking the maximum. For example, 0.6 followed by 0.4 after 40 ms keeps 0.6; 0.4
            // after 150 ms replaces it with 0.4.
            if (currentTime - lastPulseTimeMillis < 100 && beatStrength > 0f) {
                beatStrength = max(beatStrength, intensity)
            } else {
                beatStrength = intensity
            }

            // lastBeatTimeMillis drives the auto-decay hold in execute; lastPulseTimeMillis drives
            // the 100 ms merge window above.
            lastBeatTimeMillis = currentTime
            lastPulseTimeMillis = currentTime

            Log.debug(LOG_TAG, "\ud83c\udfb5 \u6536\u5230\u8282\u62cd\u5f3a\u5ea6: $intensity$beatStrength (${bpm.toInt()}")
        } else {
            // A weak input overwrites the target at once, while currentIntensity still eases down
            // toward it at releaseSpeed.
            beatStrength = intensity
        }

    }

    /**
     * æ‰§è¡Œç‰¹æ•ˆå¤„ç†
     *
     * @param frame å¸§æ•°æ®
     */
    override suspend fun execute(frame: FrameNode) {
        // frame.frameId serves as the current time in milliseconds for the frame delta, the decay
        // hold and the wobble phase.
        val currentTimeMillis = frame.frameId

        // 1. è®¡ç®—å¸§æ—¶é—´å·®
        val deltaTimeMillis = if (lastFrameTimeMillis == 0L) 16L else {
            (currentTimeMillis - lastFrameTimeMillis).coerceIn(0L, 100L)
        }
        // The first frame assumes a 16 ms step; later gaps are clamped to 0..100 ms, so a stall or
        // a backward step cannot cause a large jump.
        lastFrameTimeMillis = currentTimeMillis
        val deltaTime = deltaTimeMillis / 1000f

        // The gap since the last pulse recorded by onBeat, compared below against the
        // BPM-dependent hold.
        val timeSinceLastBeat = currentTimeMillis - lastBeatTimeMillis

        // æ ¹æ®å½“å‰ BPM åŠ¨æ€è®¡ç®—é€…ç å»¶è¿Ÿ (ç¼“å†²æ—¶é—´)
        val behaviorDelay = when {
            // The hold is 175 ms at 140 BPM or more, 212.5 ms at 100 BPM or more, and 250 ms
            // otherwise.
            bpm >= 140f -> autoDecayDelayMs.toFloat() * 0.7f  // è¶…å¿«æ­Œï¼šç¼©çŸ­å¿è€—ï¼Œå¿«é€Ÿä¼‘çœ 
            bpm >= 100f -> autoDecayDelayMs.toFloat() * 0.85f // ä¸­é€Ÿæ­Œï¼šç¨å¾®æé€Ÿå¿è€—
            else -> autoDecayDelayMs.toFloat() // æ­£å¸¸æ­Œæ›²ï¼šç»´æŒåŽŸæœ‰ 250ms é‡Šæ”¾
        }

        // åªæœ‰åœ¨è¶…è¿‡å®‰å…¨ç¼“å†²æ—¶é—´åŽï¼Œæ‰å¼€å§‹æ‰§è¡Œè¡°å‡æŒ‡ä»¤ã€‚
        if (timeSinceLastBeat > behaviorDelay && beatStrength > 0.0f) {
            // Only the target is dropped; currentIntensity then falls gradually over the following
            // frames at releaseSpeed.
            beatStrength = 0f
            Log.verbose(LOG_TAG, "\u5f00\u59cb\u81ea\u52a8\u8870\u51cf\uff0c\u8ddd\u79bb\u4e0a\u6b21\u8282\u62cd: $timeSinceLastBeat${bpm.toInt()}")
        }

        // 3. è®¡ç®—ç›®æ ‡å€¼ä¸Žå¹³æ»‘
        val difference = beatStrength - currentIntensity

        // Below a 0.001 gap the value snaps to the target instead of easing, which ends an
        // otherwise endless approach.
        if (abs(difference) > 0.001f) {
            val factor = if (difference > 0) attackSpeed else releaseSpeed
            // t is the share of the remaining gap that a linear step of factor × deltaTime would
            // cover. For example, attack 8 at 16 ms gives a step of 0.128; with a gap of 0.5, t =
            // 0.256.
            val t = (factor * deltaTime / abs(difference)).coerceIn(0f, 1f)

            // æ¨¡æ‹ŸæŒ‡æ•°æƒ¯æ€§ï¼šBPMè¶Šå¤§ï¼Œæ’å®šæŒ‡æ•°è¶Šå°ï¼ŒåŠ¨ç”»æ•ˆæžœæ›´åŠ çµæ•
            // åå·®èŒƒå›´å¤„åœ¨ 1.0-2.0 ä¹‹é—´
            val exponent = when {
                // Rising uses 1-(1-t)^n: with t = 0.256 and n = 2, 1-0.744² ≈ 0.447, so the value
                // moves about 0.223 of the 0.5 gap. Falling uses t^n: release 2.5 at 16 ms with a
                // gap of -0.5 gives t = 0.08 and 0.08^1.5 ≈ 0.0226, a drop of about 0.011.
                difference > 0 -> if (bpm >= 140f) 1.8 else 2.0 // ä¸Šå‡æ›´è¿…çŒ›
                else -> if (bpm >= 140f) 1.2 else 1.5 // ä¸‹é™ä¹Ÿæ›´è·Ÿæ‰‹
            }

            // 1 - (1 - x)^n æ˜¯æ ‡å‡†çš„åŠ é€Ÿæ›²çº¿å…¬å¼ï¼Œèƒ½è®©åŠ¨ç”»æ›´åŠ è‡ªç„¶
            currentIntensity += difference * (if (difference > 0) 1f - (1f - t).pow(exponent.toFloat()) else t.pow(exponent.toFloat()))
        } else {
            currentIntensity = beatStrength
        }

        // Keeps the smoothed value in 0..1 whatever the easing step produced.
        currentIntensity = currentIntensity.coerceIn(0f, 1f)

        // 4. é‡ç½®é€»è¾‘ï¼šå½“å®žé™…è¡°å‡åˆ°è¶³å¤Ÿå°æ—¶ï¼ˆä¾‹å¦‚ < 0.02ï¼‰ï¼Œé‡ç½® BPM çŠ¶æ€
        if (currentIntensity < 0.02f) {
            // The BPM history and speeds are reset only when the intensity has decayed exactly to
            // zero and there is history to clear, so a near-zero value still keeps the estimate.
            if (currentIntensity == 0f && beatIntervals.isNotEmpty()) {
                beatIntervals.clear()
                bpm = 120f
                attackSpeed = baseAttackSpeed // é‡ç½®å›žåŸºç¡€é€Ÿåº¦
                releaseSpeed = baseReleaseSpeed
            }
            // Below 0.02 no passes run, and the input texture is handed on unchanged through
            // shareValue.
            frame.shareValue(secondaryPort, inputTexture(frame))
            return
        }

        // 5. æœ€ç»ˆæ¸²æŸ“é€»è¾‘ï¼ˆæ³¢å½¢æŠ–åŠ¨ + å‚æ•°è®¡ç®— + å¤šé€šé“æ¸²æŸ“ï¼‰
        val width = inputTexture(frame).width
        // All three targets are allocated at the input's size.
        val height = inputTexture(frame).height

        val wave = computeWobble(currentTimeMillis)
        // The wobble amplitude is at most 3% of currentIntensity, so the result stays positive and
        // can reach 1.03.
        val wobbledIntensity = currentIntensity + wave

        // For example, a wobbled intensity of 0.5 with default strengths gives scale 1.04,
        // exposure 0.35 and blur 0.075.
        val scale = 1f + scaleStrength * wobbledIntensity
        val exposure = exposureStrength * wobbledIntensity
        val blurAmount = blurStrength * wobbledIntensity

        // è®°å½•æ¸²æŸ“å‚æ•°
        Log.verbose(
            LOG_TAG,
            "\u5b9e\u65f6\u6e32\u67d3 - \u5f53\u524d\u5f3a\u5ea6: $currentIntensity$beatStrength, ${bpm.toInt()}BPM, scale: $scale, exposure: $exposure"
        )

        // äºŒæ¬¡æ¸²æŸ“é€šé“ï¼šç¼©æ”¾
        val tempTexture1 = allocateTexture(width, height)
        // The scale pass reads the input and writes tempTexture1; the lambda captures the values
        // computed for this frame.
        val scaleRenderer = TextureRenderer { segment ->
            glRenderer.setUniform(SCALE_UNIFORM_NAME, scale)

            // Time is sent in seconds, taken from frameId as in computeWobble.
            glRenderer.setUniform("u_time", currentTimeMillis / 1000f)
            glRenderer.setUniform("u_beatIntensity", wobbledIntensity)
        }.setFragmentShader(SCALE_PASS_TAG)
        renderToTexture(inputTexture(frame), tempTexture1, scaleRenderer)

        // ä¸‰æ¬¡æ¸²æŸ“é€šé“ï¼šæ›å…‰ + ç°åº¦ä¿®æ­£ + çº¿æ€§å…‰é€‰æ‹©
        val tempTexture2 = allocateTexture(width, height)
        val renderer = TextureRenderer { segment ->
            glRenderer.setUniform(EXPOSURE_UNIFORM_NAME, exposure)
            glRenderer.setUniform(OFFSET_UNIFORM_NAME, exposureOffset)
            glRenderer.setUniform(GRAYSCALE_UNIFORM_NAME, grayscaleCorrection)
            // çº¿æ€§å…‰é€‰æ‹©ï¼ˆ0=ä¸ä½¿ç”¨ï¼ˆè°ƒæ•´äº®åº¦ï¼‰ï¼Œ1=ä½¿ç”¨ï¼ˆçº¿æ€§å…‰æ›å…‰ï¼‰ï¼‰
            glRenderer.setUniform("u_noUseLinearLight", if (useLinearLight == 1) 0 else 1)
            // u_noUseLinearLight, set just above, is 0 only when useLinearLight is 1; any other
            // value sends 1.
            glRenderer.setUniform("u_gamma", gamma) // ä¼ é€’gammaå€¼
        }.setFragmentShader(EXPOSURE_PASS_TAG)
        renderToTexture(tempTexture1, tempTexture2, renderer)

        // å››æ¬¡æ¸²æŸ“é€šé“ï¼šæ¨¡ç³Šæ³¢å½¢
        val finalTexture = allocateTexture(width, height)
        // The blur pass reads the exposure result and writes finalTexture. Its inverse-gamma flag
        // is 1 only when useLinearLight is 1.
        val blurRenderer = TextureRenderer { segment ->
            // æ¨¡ç³Šå‚æ•°
            glRenderer.setUniform(BLUR_UNIFORM_NAME, blurAmount)
            glRenderer.setUniform("u_centerX", blurCenterX)
            glRenderer.setUniform("u_centerY", blurCenterY)
            // è®¾ç½®é«˜çº§æ¨¡ç³Šå‚æ•°
            glRenderer.setUniform("u_blurType", blurType)      // æ¨¡ç³Šç±»åž‹ï¼ˆ0=å¾„å‘çŽ¯å½¢ï¼Œ1=å¾„å‘æ‰‡å½¢ï¼Œ2=ä¸­å¿ƒç¼©æ”¾ï¼Œ3=è½®å»“æ¨¡ç³Šï¼Œ4=é«˜æ–¯æ¨¡ç³Šï¼Œ5=å‡å€¼æ¨¡ç³Šï¼‰
            glRenderer.setUniform("u_quality", blurQuality)     // æ¨¡ç³Šè´¨é‡
            glRenderer.setUniform("u_sampleScale", blurSampleScale) // é‡‡æ ·æ ·æœ¬ç¼©æ”¾ç³»æ•°
            glRenderer.setUniform("u_sampleBias", blurSampleBias)  // é‡‡æ ·æ ·æœ¬åç½®
            glRenderer.setUniform("u_weightDecay", blurWeightDecay) // æƒé‡è¡°å‡ç³»æ•°
            glRenderer.setUniform("u_normalizationSample", blurNormalizationSample) // å½’ä¸€åŒ–é‡‡æ ·æ•°
            glRenderer.setUniform(DITHER_UNIFORM_NAME, blurDither) // æŠ–åŠ¨æ•ˆæžœå¼ºåº¦
            glRenderer.setUniform("u_borderType", blurBorderType) // è¾¹ç•Œå¤„ç†æ–¹å¼
            glRenderer.setUniform("u_blurAlpha", blurAlpha)    // æ¨¡ç³Šé€æ˜Žåº¦å¤„ç†ï¼ˆ0=ç‹¬ç«‹å¤„ç†ï¼Œ1=åŒæ­¥å¤„ç†ï¼‰
            // é€†çº¿æ€§å…‰é€‰æ‹©
            glRenderer.setUniform("u_inverseGammaCorrection", if (useLinearLight != 1) 0 else 1)
            // ä¼ é€’gammaå€¼
            glRenderer.setUniform("u_gamma", gamma)
        }.setFragmentShader(BLUR_PASS_TAG)
        renderToTexture(tempTexture2, finalTexture, blurRenderer)

        // Both intermediates are released once the blur pass has consumed them; finalTexture is
        // not released here because it is sent on.
        tempTexture1.release()
        tempTexture2.release()

        // The rendered result goes out on secondaryPort through sendValue, unlike the shareValue
        // pass-through used below the 0.02 threshold.
        frame.sendValue(secondaryPort, finalTexture)
    }

    /**
     * è®¡ç®—æ³¢å½¢ï¼Œç”¨äºŽæ¨¡æ‹ŸèŠ‚æ‹çš„ç‰©ç†æ³¢åŠ¨æ„Ÿ
     *
     * @param timeMillis å½“å‰å¸§æ—¶é—´ï¼ˆæ¯«ç§’ï¼‰
     * @return æŠ–åŠ¨åç§»æ³¢å½¢å€¼ï¼ˆ-0.03 ~ +0.03ï¼‰
     */
    private fun computeWobble(timeMillis: Long): Float {
        // Below 0.1 there is no wobble, so it appears only for stronger intensities.
        if (currentIntensity < 0.1f) return 0f
        val t = timeMillis / 1000f
        // One cycle per second of frame time. For example, an intensity of 0.5 at t = 0.25 s gives
        // sin(π/2) = 1, so the result is +0.015.
        val wave = sin(t * 2f * Math.PI)
        return (wave * 0.03f * currentIntensity).toFloat()
    }
}
