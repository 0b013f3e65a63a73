/*
 * Drives a game's resource update for one screen. It makes sure the user is logged in, asks a
 * remote API for package info, decides whether to download, downloads through GameUpdateManager,
 * and reports progress through the two constructor callbacks. When login is needed it emits
 * RequestLogin and waits, and a later onPause followed by onResume runs the fetch again. Each
 * download gets a generation number. Every async callback, and a 10-second watchdog that each
 * progress tick restarts, checks that number and the updating flag, so results from a cancelled,
 * timed-out or superseded download are dropped. If the fetch fails, it falls back to a cached
 * local version when VDGameStartPolicy allows it.
 */
package com.cocos.lib.jalnelix

import android.content.Context
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cocos.lib.jalnelix.update.GameUpdateManager
import com.cocos.lib.jalnelix.update.UpdateCallback
import com.jalnelix.android.lib.protocol.thor.ThorBuilder
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.login.WdLogin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VDGameUpdateViewModel(
    private val gameId: String,
    private val stateCallback: (VDGameUpdateUiState) -> Unit,
    private val eventCallback: (VDGameUpdateEvent) -> Unit
) : ViewModel() {

    companion object {
        private const val TAG = "VDGameUpdate"
        /** 超时：10 秒无进度则终止，每次进度回调后重新计时 */
        private const val WATCHDOG_MS = 10_000L
    }

    // CancelToken 由 GameUpdateManager 管理
    private var cancelToken: GameUpdateManager.CancelToken? = null
    /**
     * Raised by each startDownload and by cancelAndClean. Download callbacks capture the value at
     * start and do nothing once it no longer matches.
     */
    private var downloadGeneration: Long = 0L
    /**
     * Set by retry so the next "downloading" phase reports DownloadStarted(true); it is cleared as
     * soon as that event is sent.
     */
    private var retrying: Boolean = false

    /**
     * True from startDownload until onReady, onError, a timeout or cancelAndClean. While true, a
     * second startDownload is rejected.
     */
    private var updating = false
    /**
     * Set when a fetch found the user logged out. It stays set until a fetch proceeds, fails, or
     * onResume sees login was abandoned.
     */
    private var waitingForLogin = false
    /**
     * Set only if onPause happens while waiting for login. onResume acts only when this and
     * waitingForLogin are both true.
     */
    private var pausedForLogin = false

    /** 10 秒看门狗 Job */
    private var watchdogJob: Job? = null

    /**
     * Stops the watchdog and any in-flight download when the ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        Log.i(TAG, "ViewModel onCleared")
        watchdogJob?.cancel()
        cancelToken?.cancel()
    }

    fun start(context: Context) {
        Log.i(TAG, "viewModel start updating=$updating waitingForLogin=$waitingForLogin pausedForLogin=$pausedForLogin")
        fetchPackageInfo(context)
    }

    fun onPause() {
        Log.i(TAG, "onPause waitingForLogin=$waitingForLogin pausedForLogin=$pausedForLogin updating=$updating")
        // A pause outside a login wait is ignored.
        if (waitingForLogin) {
            pausedForLogin = true
        }
    }

    fun onResume(context: Context) {
        Log.i(TAG, "onResume waitingForLogin=$waitingForLogin pausedForLogin=$pausedForLogin updating=$updating")
        // Returns unless a login was requested, the screen paused and has now resumed, and no
        // download is running. If the user is now logged in, the fetch runs again; otherwise both
        // flags are cleared and the login counts as cancelled.
        if (!waitingForLogin || !pausedForLogin || updating) return
        if (WdLogin.getInstance().isLogin) {
            fetchPackageInfo(context)
        } else {
            waitingForLogin = false
            pausedForLogin = false
            eventCallback(VDGameUpdateEvent.LoginCancelled)
        }
    }

    fun onLoginLaunchFailed() {
        Log.i(TAG, "onLoginLaunchFailed")
        waitingForLogin = false
        eventCallback(VDGameUpdateEvent.Finish)
    }

    // ------------------------------------------------------------------
    // 下载
    // ------------------------------------------------------------------
    fun startDownload(context: Context, packageUrl: String, remoteVersion: String? = null) {
        Log.i(TAG, "startDownload updating=$updating packageUrl=$packageUrl remoteVersion=$remoteVersion")
        if (updating) {
            Log.i(TAG, "skip startDownload because already updating")
            return
        }
        // Set before checkAndUpdate runs, so a second call during the download is skipped.
        updating = true
        // Example: the first download captures 1. After cancelAndClean the counter is 2, so
        // callbacks still holding 1 return early.
        val generation = ++downloadGeneration
        stateCallback(VDGameUpdateUiState.Downloading(0))

        cancelToken = GameUpdateManager.checkAndUpdate(
            ctx = context,
            gameId = gameId,
            updateUrl = packageUrl,
            remoteVersion = remoteVersion,
            callback = object : UpdateCallback {
                override fun onPhase(phase: String) {
                    // Every phase other than "downloading" is ignored here.
                    if (phase != "downloading") return
                    // Work is posted to the main dispatcher, so the flags are read and written
                    // there.
                    viewModelScope.launch(Dispatchers.Main) {
                        if (generation != downloadGeneration || !updating) return@launch
                        val isRetry = retrying
                        retrying = false
                        eventCallback(VDGameUpdateEvent.DownloadStarted(isRetry))
                    }
                }

                override fun onProgress(p: Int, total: Int) {
                    viewModelScope.launch(Dispatchers.Main) {
                        if (generation != downloadGeneration || !updating) return@launch
                        // Example: p=512 and total=2048 give 25. When total is 0 or negative, p
                        // itself is used as the percent.
                        val percent = if (total > 0) p * 100 / total else p
                        stateCallback(VDGameUpdateUiState.Downloading(percent))
                        // Each progress tick restarts the 10 s countdown, so only a stall ends the
                        // download.
                        resetWatchdog(generation)
                    }
                }

                override fun onReady(version: String?) {
                    viewModelScope.launch(Dispatchers.Main) {
                        Log.i(TAG, "download onReady version=$version")
                        if (generation != downloadGeneration || !updating) return@launch
                        // The watchdog is stopped before updating is cleared. Then 100% is shown,
                        // followed by DownloadSucceeded and then StartGame, in that order.
                        watchdogJob?.cancel()
                        updating = false
                        stateCallback(VDGameUpdateUiState.Downloading(100))
                        eventCallback(VDGameUpdateEvent.DownloadSucceeded(version))
                        eventCallback(VDGameUpdateEvent.StartGame(version))
                    }
                }

                override fun onError(reason: String?) {
                    viewModelScope.launch(Dispatchers.Main) {
                        Log.i(TAG, "download onError reason=$reason")
                        if (generation != downloadGeneration || !updating) return@launch
                        updating = false
                        watchdogJob?.cancel()
                        // A null reason is reported as "download_failed". The error state keeps
                        // packageUrl and remoteVersion, so retry can download again without a new
                        // fetch.
                        eventCallback(VDGameUpdateEvent.DownloadFailed(reason ?: "download_failed"))
                        stateCallback(
                            VDGameUpdateUiState.Error(
                                packageUrl = packageUrl,
                                remoteVersion = remoteVersion,
                                message = "资源下载失败，请检查网络后重试"
                            )
                        )
                    }
                }
            }
        )

        // The watchdog starts once the download is handed off, which covers a download that never
        // reports progress.
        resetWatchdog(generation)
    }

    /**
     * With a URL, it downloads that package again and marks the attempt as a retry. With a null
     * URL, as in fetch-failure and timeout error states, it fetches package info again.
     */
    fun retry(context: Context, packageUrl: String?, remoteVersion: String?) {
        Log.i(TAG, "retry updating=$updating packageUrl=$packageUrl remoteVersion=$remoteVersion")
        if (packageUrl != null) {
            retrying = true
            startDownload(context, packageUrl, remoteVersion)
        } else fetchPackageInfo(context)
    }

    /**
     * Cancels the download and deletes the temp cache. Raising the generation makes callbacks
     * already queued for the old download return early.
     */
    fun cancelAndClean(context: Context) {
        Log.i(TAG, "cancelAndClean updating=$updating token=${cancelToken?.let(System::identityHashCode)}")
        cancelToken?.cancel()
        GameUpdateManager.cleanTempCache(context, gameId)
        watchdogJob?.cancel()
        downloadGeneration++
        updating = false
    }

    /**
     * Only the watchdog is stopped here. The download keeps running, and its next progress tick
     * starts a new watchdog.
     */
    fun cleanup() {
        Log.i(TAG, "cleanup updating=$updating token=${cancelToken?.let(System::identityHashCode)}")
        watchdogJob?.cancel()
    }

    fun isDownloading(): Boolean = updating

    // ------------------------------------------------------------------
    // fetch
    // ------------------------------------------------------------------
    private fun fetchPackageInfo(context: Context) {
        Log.i(TAG, "fetchPackageInfo updating=$updating waitingForLogin=$waitingForLogin pausedForLogin=$pausedForLogin")
        // When logged out, ensureLoginBeforeRequest has already emitted RequestLogin, and the
        // fetch resumes later through onResume.
        if (!ensureLoginBeforeRequest()) return
        waitingForLogin = false
        pausedForLogin = false

        stateCallback(VDGameUpdateUiState.Checking)
        try {
            // Callbacks are not requested on the UI thread; each handler posts its own work to the
            // main dispatcher. The request body is an empty map.
            val tb = ThorBuilder.newThorBuilder()
                .setCallbackOnUI(false)
                .setScope("cyberspace")
                .setName("resource.package")
                .setVersion("1.0")
                .setAuth(true)
            tb.setRequest(HashMap<String, String>())

            ThorManager.getInstance().executeAPIAsync(tb, object : ThorCallback<String>() {
                // The raw JSON, possibly null, is handed to handlePackageResponse on the main
                // dispatcher.
                override fun onSuccess(status: ThorStatus, jsonStr: String?) {
                    viewModelScope.launch(Dispatchers.Main) {
                        handlePackageResponse(context, jsonStr)
                    }
                }

                override fun onFailure(e: ThorException) {
                    viewModelScope.launch(Dispatchers.Main) {
                        Log.w(TAG, "fetchPackageInfo failed: ${e.message}")
                        // Login flags are cleared so a later onResume does not start another
                        // fetch.
                        waitingForLogin = false
                        pausedForLogin = false
                        eventCallback(VDGameUpdateEvent.DownloadFailed("api_failed"))
                        startLocalCacheOrShowError(context)
                    }
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "fetchPackageInfo exception", e)
            viewModelScope.launch(Dispatchers.Main) {
                waitingForLogin = false
                pausedForLogin = false
                eventCallback(VDGameUpdateEvent.DownloadFailed("api_failed"))
                startLocalCacheOrShowError(context)
            }
        }
    }

    private fun startLocalCacheOrShowError(context: Context) {
        val localVersion = GameUpdateManager.resolveLocalVersion(context, gameId)
        // Starts the cached version only if VDGameStartPolicy.canStart accepts it. Otherwise the
        // error state has a null URL, so retry fetches again.
        if (VDGameStartPolicy.canStart(localVersion, allowLocalPackage = false)) {
            Log.i(TAG, "fallback start local cache version=$localVersion")
            eventCallback(VDGameUpdateEvent.StartGame(localVersion))
        } else {
            Log.w(TAG, "fetch failed and no local cache is available")
            stateCallback(
                VDGameUpdateUiState.Error(
                    packageUrl = null,
                    remoteVersion = null,
                    message = "网络异常，请重试"
                )
            )
        }
    }

    /**
     * Returns true when logged in. Otherwise it marks a login wait, clears pausedForLogin so only
     * a pause after this point counts, and emits RequestLogin.
     */
    private fun ensureLoginBeforeRequest(): Boolean {
        Log.i(TAG, "ensureLoginBeforeRequest isLogin=${WdLogin.getInstance().isLogin}")
        if (WdLogin.getInstance().isLogin) return true
        waitingForLogin = true
        pausedForLogin = false
        eventCallback(VDGameUpdateEvent.RequestLogin)
        return false
    }

    /**
     * There are three outcomes: no update needed starts decision.versionToStart, an update with no
     * URL starts the local version, and any other case downloads the package.
     */
    private fun handlePackageResponse(context: Context, jsonStr: String?) {
        val localVersion = GameUpdateManager.resolveLocalVersion(context, gameId)
        val decision = VDGameUpdatePolicy.decide(jsonStr, localVersion)
        Log.i(TAG, "handlePackageResponse shouldUpdate=${decision.shouldUpdate} localVersion=$localVersion remoteVersion=${decision.remoteVersion} packageUrl=${decision.packageUrl}")
        if (!decision.shouldUpdate) {
            eventCallback(VDGameUpdateEvent.StartGame(decision.versionToStart))
            return
        }
        val packageUrl = decision.packageUrl
        if (packageUrl.isNullOrEmpty()) {
            // 需要更新但没有 URL：用本地版本直接启动
            eventCallback(VDGameUpdateEvent.StartGame(localVersion))
            return
        }
        startDownload(context, packageUrl, decision.remoteVersion)
    }

    // ------------------------------------------------------------------
    // 超时看门狗：10 秒无进度则终止
    // ------------------------------------------------------------------
    private fun resetWatchdog(generation: Long = downloadGeneration) {
        // Only one watchdog exists at a time. By default it guards the current generation.
        watchdogJob?.cancel()
        watchdogJob = viewModelScope.launch {
            delay(WATCHDOG_MS)
            onTimeout(generation)
        }
    }

    private fun onTimeout(generation: Long) {
        // The captured generation stops a watchdog from an earlier download from ending a newer
        // one.
        if (!updating || generation != downloadGeneration) return
        Log.w(TAG, "update timeout token=${cancelToken?.let(System::identityHashCode)}")
        // Unlike cancelAndClean, a timeout does not clear the temp cache or raise the generation.
        cancelToken?.cancel()
        updating = false
        eventCallback(VDGameUpdateEvent.DownloadFailed("timeout"))
        // packageUrl 传 null，重试时会重新请求
        stateCallback(
            VDGameUpdateUiState.Error(
                packageUrl = null,
                remoteVersion = null,
                message = "资源更新超时，请检查网络后重试"
            )
        )
    }
}
