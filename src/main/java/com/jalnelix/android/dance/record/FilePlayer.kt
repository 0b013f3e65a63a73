/*
 * Plays audio from a file path or an asset through a single MediaPlayer and reports its lifecycle
 * as StartOutcome events. Both play methods only supply a lambda that sets the data source.
 * prepareAndPlay releases any earlier player, configures a new one on the main thread and prepares
 * it asynchronously. The prepared, completion and error callbacks then start or release the
 * player, each emitting an event. destroy also cancels the scope, so later events are never
 * emitted.
 */
package com.jalnelix.android.dance.record

import android.content.Context
import android.media.MediaPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 文件播放器
 * 支持本地文件或Asset资源播放
 */
class FilePlayer(private val context: Context) {

    private var mediaPlayer: MediaPlayer? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** 音频会话ID，可选 */
    var audioSessionId: Int? = null

    /**
     * With no replay or buffer, events emitted while nothing collects are dropped.
     */
    private val mutableEvents = MutableSharedFlow<StartOutcome>()
    val events: SharedFlow<StartOutcome> = mutableEvents

    /**
     * 从本地文件路径播放
     */
    suspend fun playFile(filePath: String, loop: Boolean = false, volume: Float = 1.0f) {
        prepareAndPlay(
            setSource = { mp ->
                mp.setDataSource(filePath)
            },
            loop = loop,
            volume = volume
        )
    }

    /**
     * 从Asset播放
     */
    suspend fun playAsset(assetPath: String, loop: Boolean = false, volume: Float = 1.0f) {
        prepareAndPlay(
            setSource = { mp ->
                context.assets.openFd(assetPath).use { afd ->
                    mp.setDataSource(
                        afd.fileDescriptor,
                        afd.startOffset,
                        afd.length
                    )
                }
            },
            loop = loop,
            volume = volume
        )
    }

    private suspend fun prepareAndPlay(
        setSource: (MediaPlayer) -> Unit,
        loop: Boolean,
        volume: Float
    ): Unit = withContext(Dispatchers.Main) {
        // Releases any earlier player first, so at most one is held in mediaPlayer.
        stop()

        // Tracks the player outside runCatching so it can be released if a later setup step
        // throws.
        var created: MediaPlayer? = null
        val mp = runCatching {
            val player = MediaPlayer()
            created = player
            val sessionId = audioSessionId
            if (sessionId != null) {
                player.setAudioSessionId(sessionId)
            }
            setSource(player)
            player.setLooping(loop)
            player.setVolume(volume, volume)
            player.setOnPreparedListener {
                player.start()
                emitEvent(
                    StartOutcome.Started(duration = player.duration.toLong())
                )
            }
            player.setOnCompletionListener {
                emitEvent(StartOutcome.Idle)
                doRelease()
            }
            player.setOnErrorListener { _, what, extra ->
                emitEvent(StartOutcome.Error("播放错误: $what, $extra"))
                doRelease()
                // Returning true marks the error handled, so the completion listener is not also
                // invoked.
                true
            }
            player.prepareAsync()
            player
        }

        // On failure the field stays null, since stop already cleared it.
        mp.onFailure { t ->
            emitEvent(StartOutcome.Error("播放初始化失败: ${t.message}"))
            created?.release()
        }.onSuccess { player ->
            mediaPlayer = player
        }
    }

    fun stop() = doRelease()

    fun isPlaying(): Boolean = mediaPlayer?.isPlaying ?: false

    /**
     * Launching keeps emit from suspending inside MediaPlayer callbacks.
     */
    private fun emitEvent(e: StartOutcome) = scope.launch { mutableEvents.emit(e) }

    private fun doRelease() {
        mediaPlayer?.let { mp ->
            runCatching {
                if (mp.isPlaying) mp.stop()
                mp.release()
            }
        }
        // Cleared even if stop or release throws, so isPlaying then reports false.
        mediaPlayer = null
    }

    fun destroy() {
        stop()
        scope.cancel()
    }
}
