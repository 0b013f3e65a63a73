package com.cocos.lib.jalnelix.update

/**
 * Progress of a game package update: the phase it entered ("downloading", "unzipping",
 * "applying"), progress within it, the version that is ready to start, or why it failed.
 */
interface UpdateCallback {

    fun onPhase(phase: String)

    fun onProgress(p: Int, total: Int)

    fun onReady(version: String?)

    fun onError(reason: String?)
}
