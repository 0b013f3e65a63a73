/*
 * Immutable holder for an enable flag and two Long timing values.
 */
package com.fenvolin.qualator.buyer.restart

data class BackgroundWatcher(
    val enable: Boolean,
    val restartTime: Long,
    val closeNativeTime: Long
)
