/*
 * Signals the update flow reports outward, covering login requests and cancellation, download
 * start, success or failure, game start and finish.
 */
package com.cocos.lib.jalnelix

sealed class VDGameUpdateEvent {
    object RequestLogin : VDGameUpdateEvent()
    object Finish : VDGameUpdateEvent()
    /**
     * isRetry separates a repeated download attempt from the first.
     */
    data class DownloadStarted(val isRetry: Boolean) : VDGameUpdateEvent()
    data class DownloadSucceeded(val version: String?) : VDGameUpdateEvent()
    data class DownloadFailed(val reason: String) : VDGameUpdateEvent()
    data class StartGame(val version: String?) : VDGameUpdateEvent()
    object LoginCancelled : VDGameUpdateEvent()
}
