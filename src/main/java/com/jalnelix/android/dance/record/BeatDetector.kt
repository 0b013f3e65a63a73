/*
 * Publishes a beat strength from 0 to 1 in a state flow, taken either from FFT captures of an
 * audio session through Visualizer or from a coroutine that emits simulated beats. Construction
 * generates an audio session id and attaches an enabled Equalizer to it. The Visualizer is created
 * lazily, disabled, by checkVisualizer or startAnalysis, and only startAnalysis enables it. Each
 * capture runs processFft, which retunes the cooldown from recent beat times, sums band energy,
 * compares it with a rolling history and then sets or clears the strength. stopDetection resets
 * per-run state, and release frees both effects and cancels the coroutine scope.
 */
package com.jalnelix.android.dance.record

import android.content.Context
import android.media.AudioManager
import android.media.audiofx.Equalizer
import android.media.audiofx.Visualizer
import com.jalnelix.android.dance.util.Log
import kotlin.math.sqrt
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 舞蹈节奏脉冲检测器
 * 支持音频分析模式和随机模拟模式
 */
class BeatDetector(private val context: Context) {

    // 音频会话相关
    private var audioSessionId: Int? = null
    /**
     * Null until initVisualizer succeeds, and set back to null by releaseVisualizer, so a later
     * call can build a new one.
     */
    private var visualizer: Visualizer? = null
    /**
     * Starts at 0, so the first cooldown check passes as soon as the other gates allow.
     */
    private var lastBeatTimeMs = 0L
    /**
     * Total band energy of the previous frame, used to compute the frame-to-frame rise
     * energyDelta.
     */
    private var previousEnergy = 0
    /**
     * totalEnergy and frameCount grow on every frame and are not reset by stopDetection, so the
     * more-than-5-frames warm-up only applies after construction.
     */
    private var totalEnergy = 0L
    private var frameCount = 0
    /**
     * Non-null only while a simulated-beat coroutine has been launched; startRandomMode uses it as
     * the running flag.
     */
    private var beatJob: Job? = null
    /**
     * Kept only so release can free it.
     */
    private var equalizer: Equalizer? = null

    /** 节拍强度（0.0 - 1.0） */
    val beatStrength = MutableStateFlow(0f)

    /** 默认节拍冷却时间（毫秒） */
    private val defaultCooldownMs = 400L

    /** 当前节拍冷却时间 */
    private var cooldownMs = defaultCooldownMs

    /** 节拍检测状态 */
    private val beatTimes = ArrayDeque<Long>(8)
    /**
     * Trimmed to the 10 most recent frame energies by processFft, while beatTimes keeps at most 8
     * beat timestamps; the constructor arguments are only initial capacities.
     */
    private val energyHistory = ArrayDeque<Int>(20)

    /** 协程作用域（主线程） */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** 音频脉冲衰减时间（毫秒） */
    private val decayDelayMs = 100L

    /**
     * Runs before any start call, so a session id already exists when the Visualizer is first
     * requested.
     */
    init {
        initAudioSession()
    }

    private fun initAudioSession() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A failed generation returns AudioManager.ERROR, which is mapped to null so
        // initVisualizer refuses to create a Visualizer.
        audioSessionId = audioManager.generateAudioSessionId()
            .takeIf { it != AudioManager.ERROR }
        Log.error(TAG,"generateAudioSessionId $audioSessionId")
        // A failure here only leaves the equalizer null; the session id is kept and analysis can
        // still proceed.
        equalizer = try {
            audioSessionId?.let { id ->
                Equalizer(0, id).apply {
                    enabled = true
                }
            }
        } catch (e: Exception) {
            Log.error(TAG,"Equalizer初始化失败: ${e.message}")
            null
        }

        Log.debug(TAG,"音频会话初始化，ID: $audioSessionId")
    }

    /**
     * 延迟初始化Visualizer - 仅在需要时创建
     */
    private fun initVisualizer(): Boolean {
        // Repeated calls reuse the existing instance and report success without touching its
        // settings.
        if (visualizer != null) return true

        val sessionId = audioSessionId ?: run {
            Log.warn(TAG,"音频会话ID不可用，无法初始化Visualizer")
            return false
        }

        try {
            visualizer = Visualizer(sessionId).apply {
                scalingMode = Visualizer.SCALING_MODE_NORMALIZED
                // Index 1 of the range is the largest capture size, which gives the narrowest FFT
                // bins for the low-frequency bands.
                captureSize = Visualizer.getCaptureSizeRange()[1] // 取最大值
                // The arguments request half the maximum capture rate, no waveform data and FFT
                // data, so only onFftDataCapture delivers bytes.
                setDataCaptureListener(
                    object : Visualizer.OnDataCaptureListener {
                        override fun onWaveFormDataCapture(
                            visualizer: Visualizer?,
                            bytes: ByteArray?,
                            sampleRate: Int
                        ) {
                        }

                        override fun onFftDataCapture(
                            visualizer: Visualizer?,
                            bytes: ByteArray?,
                            sampleRate: Int
                        ) {
                            bytes?.let { processFft(it) }
                        }
                    },
                    Visualizer.getMaxCaptureRate() / 2,  // 最大采集频率的一半
                    false,
                    true
                )
                // Created disabled so that merely checking availability does not start analysis.
                enabled = false  // 初始禁用，需要时再启用
            }
        } catch (e: Exception) {
            Log.error(TAG,"Visualizer初始化失败: ${e.message}")
            // Clearing the field on failure makes the next call try construction again.
            visualizer = null
        }

        Log.debug(TAG, "Visualizer初始化: ${visualizer != null}")
        return visualizer != null
    }
 /**
      * 检查Visualizer是否可用
      */
     fun checkVisualizer(): Boolean {
         // Has a side effect: creates the Visualizer if it does not exist yet.
         return initVisualizer()
     }

     /**
      * 重试初始化Visualizer
      */
     fun retryInit() {
         // Does not build the new Visualizer; the next checkVisualizer or startAnalysis creates it
         // on the new id. The Equalizer is not recreated and stays on the earlier session.
         Log.debug(TAG, "重试Visualizer初始化...")

         // 先释放之前的实例
         releaseVisualizer()

         // 重新生成音频会话ID
         val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

         audioSessionId = audioManager.generateAudioSessionId()
             .takeIf { it != AudioManager.ERROR }
         Log.debug(TAG,"重新生成音频会话ID: $audioSessionId")
     }

    /**
     * 启动节拍分析 - Visualizer不可用时切换到随机模拟
     */
    fun startAnalysis() {
        // 检查Visualizer是否可用
        if (!initVisualizer()) {
            Log.warn(TAG, "Visualizer不可用，自动切换到随机模式")
            startRandomMode()
            return
        }

        // 只有当Visualizer未启用时才启用它
        if (visualizer?.enabled != true) {
            // The null-safe check also covers a missing instance. stopDetection runs first so a
            // simulated-beat coroutine is cancelled and strength and cooldown are reset before
            // real analysis takes over.
            stopDetection()

            try {
                visualizer?.apply {
                    scalingMode = Visualizer.SCALING_MODE_NORMALIZED
                    // 启用峰值/RMS测量模式
                    measurementMode =  Visualizer.MEASUREMENT_MODE_PEAK_RMS
                    enabled = true
                }
                Log.debug(TAG,"🎤 音频分析模式已启用")
            } catch (e: Exception) {
                Log.error(TAG,"启用音频分析失败: ${e.message}，切换到随机模式")
                startRandomMode()
            }
        }
    }

    /**
     * 启动随机节拍模拟模式
     */
    fun startRandomMode() {
        // Calling again while a simulation is running does not restart it.
        if (beatJob == null) {
            visualizer?.enabled = false
            startRandomBeats()
        }
    }

    /**
     * 停止所有节奏检测
     */
    fun stopDetection() {
        try {
            // The Visualizer is only disabled here, not released; energy history, previous energy
            // and the last beat time survive into the next run.
            visualizer?.enabled = false
        } catch (e: Exception) {
            Log.error(TAG,"禁用Visualizer失败: ${e.message}")
        }

        beatJob?.cancel()
        beatJob = null
        beatStrength.value = 0f
        beatTimes.clear()
        cooldownMs = defaultCooldownMs
        Log.debug(TAG,"🔇 BeatDetector已禁用")
    }

    /**
     * 处理FFT音频数据，检测真实节奏
     */
    private fun processFft(fft: ByteArray) {
        // Wall-clock time is used for both the cooldown gate and the decay timer.
        val currentTime = System.currentTimeMillis()

        // 动态更新冷却时间
        updateCooldown()

        var lowEnergy = 0
        var midEnergy = 0
        var highEnergy = 0

        // 计算FFT频段能量（低频: <120Hz, 中频: 120-250Hz, 高频: 250-500Hz）
        val frequencyResolution = 48000f / (fft.size / 2 * 2) // 假设采样率48kHz
        for (i in 1 until fft.size / 2) {
            val frequency = i * frequencyResolution
            // Each byte is a signed component in -128..127, so one bin adds at most
            // 2 × 128² = 32768.
            val energy = fft[i * 2].toInt() * fft[i * 2].toInt() +
                    fft[i * 2 + 1].toInt() * fft[i * 2 + 1].toInt()
            when {
                frequency < 120 -> lowEnergy += energy
                frequency < 250 -> midEnergy += energy
                frequency < 500 -> highEnergy += energy
            }
        }

        val totalBeatEnergy = lowEnergy + midEnergy + highEnergy
        // Negative when the frame is quieter than the previous one, which rules out the
        // sharp-increase test.
        val energyDelta = totalBeatEnergy - previousEnergy
        frameCount++
        totalEnergy += totalBeatEnergy
        energyHistory.add(totalBeatEnergy)

        // 保持历史记录在合理大小
        if (energyHistory.size > 10) energyHistory.removeFirst()

        var isBeat = false
        var detectedStrength = 0f

        // Detection needs more than 5 frames since construction, the cooldown to have elapsed
        // since the last beat and at least 5 history entries.
        if (frameCount > 5 && currentTime - lastBeatTimeMs > cooldownMs && energyHistory.size >= 5) {
            // 计算平均值和标准差
            val avgEnergy = energyHistory.average()
            // Population standard deviation with a floor of 10000, so near-constant energy cannot
            // shrink the thresholds to almost nothing.
            val stdDev = sqrt(energyHistory.map { (it - avgEnergy) * (it - avgEnergy) }.average())
                .coerceAtLeast(10000.0)

            // 检测条件
            val isSharpIncrease = energyDelta > 1.5 * stdDev
            val isPeak = totalBeatEnergy > avgEnergy + 1.8 * stdDev
            val lowRatio = if (totalBeatEnergy > 0) lowEnergy.toFloat() / totalBeatEnergy else 0f
            // A kick needs a low band holding over 20% of the total and above 15000 in absolute
            // energy; the snare test applies the same idea to the mid band with 10000.
            val isLowFrequencyKick = lowRatio > 0.2f && lowEnergy > 15000
            val midRatio = if (totalBeatEnergy > 0) midEnergy.toFloat() / totalBeatEnergy else 0f
            val isHighFrequencySnare = midRatio > 0.2f && midEnergy > 10000

            val energyRatio = totalBeatEnergy / avgEnergy
            // A beat must be loud and rising (basic condition) and also look percussive in the low
            // or mid band.
            val isBasicCondition = totalBeatEnergy > 20000 &&
                    (isSharpIncrease || isPeak || energyRatio > 1.2)

            val isPercussive = isLowFrequencyKick || isHighFrequencySnare

            if (isBasicCondition && isPercussive) {
                isBeat = true

                // 根据能量强度计算节拍强度
                val intensity = (
                        (energyRatio - 1.0).coerceAtLeast(0.0) * 0.4 +
                                (energyDelta / (stdDev + 1)).coerceAtLeast(0.0) * 0.4 +
                                (maxOf(lowRatio, midRatio)) * 0.2
                        ).toFloat()

                // 转换为更有层次的强度值
                detectedStrength = when {
                    intensity >= 3.0f -> 1.0f
                    intensity >= 2.0f -> 0.8f
                    intensity >= 1.5f -> 0.6f
                    intensity >= 1.0f -> 0.4f
                    else -> 0.2f
                }.coerceIn(0.2f, 1.0f) // 确保至少有基础强度

                beatStrength.value = detectedStrength
                Log.error(TAG,
                    "🎵 节拍检测! 总能量: $totalBeatEnergy, 强度: $detectedStrength"
                )
            }

            // 详细日志输出
            val avgInt = avgEnergy.toInt()
            val stdInt = stdDev.toInt()
            Log.debug(TAG,
                "总能量: $totalBeatEnergy, 平均: $avgInt, 标准差: $stdInt, " +
                        "导数: $energyDelta, 能量比: ${"%.2f".format(energyRatio)}"
            )
            Log.debug(TAG,
                "踢鼓比: ${"%.2f".format(lowRatio)}, " +
                        "小鼓比: ${"%.2f".format(midRatio)}, " +
                        "瞬态: $isSharpIncrease, 能量峰: $isPeak, " +
                        "踢鼓: $isLowFrequencyKick, 小鼓: $isHighFrequencySnare"
            )
            Log.debug(TAG, "检测结果: 基础条件=${isBasicCondition}, 鼓点特征=${isPercussive}, 强度: $detectedStrength")
        }

        // Frames that are not beats, including those inside the cooldown, clear the strength once
        // more than 100 ms have passed since the last beat. Zeroing therefore happens on the first
        // capture after that point.
        if (!isBeat) {
            val elapsed = currentTime - lastBeatTimeMs
            if (elapsed > decayDelayMs && beatStrength.value > 0f) {
                beatStrength.value = 0f
                Log.verbose(TAG,"🔇 自动衰减: ${elapsed}ms后归零")
            }
        } else {
            lastBeatTimeMs = currentTime
            recordBeatTime(currentTime) // 记录节拍时间用于动态调整
        }

        // Updated on every frame, including warm-up frames, so the first gated frame already has a
        // meaningful delta.
        previousEnergy = totalBeatEnergy
    }

    /**
     * 记录节拍时间用于动态调整冷却时间
     */
    private fun recordBeatTime(time: Long) {
        beatTimes.add(time)
        // Eight timestamps give up to seven intervals for updateCooldown.
        if (beatTimes.size > 8) {
            beatTimes.removeFirst()
        }
    }

    /**
     * 动态更新冷却时间以适应音乐节奏
     */
    private fun updateCooldown() {
        // Needs three beats, that is two intervals. Average 400 ms gives 150 BPM and a 240 ms
        // cooldown; 500 ms gives 120 BPM and 300 ms; 700 ms gives about 86 BPM and keeps 400 ms.
        if (beatTimes.size >= 3) {
            val intervals = mutableListOf<Long>()
            for (i in 1 until beatTimes.size) {
                intervals.add(beatTimes[i] - beatTimes[i - 1])
            }

            val avgInterval = intervals.average()
            val bpm = 60000 / avgInterval

            // 更精细的节奏适应
            cooldownMs = when {
                bpm >= 140 -> (defaultCooldownMs * 0.6).toLong() // 快节奏，缩短冷却
                bpm >= 100 -> (defaultCooldownMs * 0.75).toLong() // 中快节奏
                else -> defaultCooldownMs
            }

            Log.verbose(TAG,
                "🎵 检测到节拍频率: ${bpm.toInt()}BPM, 冷却时间: ${cooldownMs}ms"
            )
        }
    }

    /**
     * 启动随机节奏模拟 - 增强音乐感
     */
    private fun startRandomBeats() {
        // Cancels any earlier simulation so only one loop writes beatStrength.
        beatJob?.cancel()
        beatJob = scope.launch {
            // 模拟稳定节奏的逻辑
            var bpmTrend = 1f  // 节奏趋势
            var baseIntensity = 0.5f // 基础强度
            var measureCounter = 0 // 小节计数

            delay(Random.nextLong(1000, 2000)) // 初始延迟

            while (isActive) {
                // 随机微调基础强度，模拟表演节奏变化
                baseIntensity += (Random.nextFloat() - 0.5f) * 0.1f * bpmTrend
                baseIntensity = baseIntensity.coerceIn(0.2f, 1.0f)

                // 偶尔改变整体节奏趋势
                if (Random.nextFloat() < 0.05f) { // 5% 概率变化
                    bpmTrend *= -1
                    Log.debug(TAG,"🎵 音乐节奏变化: ${if (bpmTrend > 0) "加速" else "减缓"}")
                }

                // 生成节拍强度 - 每小节有强弱拍区分
                val beatStrengthValue = when (measureCounter % 4) {
                    0 -> Random.nextFloat() * 0.3f + 0.7f // 强拍（第1拍）
                    2 -> Random.nextFloat() * 0.3f + 0.4f // 次强拍（第3拍）
                    else -> Random.nextFloat() * 0.3f + 0.2f // 弱拍（第2、4拍）
                }

                // 考虑整体基础强度
                val finalStrength = (beatStrengthValue * (0.7f + 0.3f * baseIntensity)).coerceIn(0.2f, 1.0f)
                beatStrength.value = finalStrength

                Log.debug(TAG,
                    "🎲 模拟节拍[$measureCounter]: ${"%.2f".format(finalStrength)} " +
                            "(激烈度: ${"%.2f".format(baseIntensity)})"
                )

                // 节拍持续时间 - 高强度时更短更急促
                val beatDuration = if (baseIntensity > 0.7f) {
                    Random.nextLong(80, 120) // 快节奏
                } else {
                    Random.nextLong(120, 180) // 慢节奏
                }

                delay(beatDuration)
                beatStrength.value = 0f

                // 节拍间隔 - 增加节奏变换
                val baseInterval = when (measureCounter % 4) {
                    0 -> Random.nextLong(600, 1000) // 强拍后间隔长
                    2 -> Random.nextLong(500, 800)
                    else -> Random.nextLong(300, 600) // 弱拍后间隔短
                }

                // 根据激烈度调整节拍间隔
                val adjustedInterval = (baseInterval * (1.0f - baseIntensity * 0.5f)).toLong()

                delay(adjustedInterval)
                measureCounter++

                // 16小节后重置计数器
                if (measureCounter >= 16) {
                    measureCounter = 0
                    Log.debug(TAG,"🔄 音乐小节重置")
                }
            }
        }
    }

    /**
     * 释放Visualizer资源
     */
    private fun releaseVisualizer() {
        try {
            visualizer?.enabled = false
            visualizer?.release()
        } catch (e: Exception) {
            Log.error(TAG,"释放Visualizer失败: ${e.message}")
        } finally {
            // The field is cleared even when disable or release throws, so no call reuses a
            // half-released instance.
            visualizer = null
        }
    }

    /**
     * 释放所有资源
     */
    fun release() {
        // The scope is cancelled last, after the coroutine is stopped; from then on any new
        // simulation launch would not run.
        stopDetection()
        releaseVisualizer()

        try {
            equalizer?.release()
        } catch (e: Exception) {
            Log.error(TAG,"释放Equalizer失败: ${e.message}")
        } finally {
            equalizer = null
        }

        scope.cancel()
    }

    /**
     * 获取当前音频会话ID
     */
    fun getAudioSessionId(): Int? {
        // Null when generation failed; the value changes after retryInit.
        return audioSessionId
    }

    companion object {
        private const val TAG = "BeatDetector"
    }
}
