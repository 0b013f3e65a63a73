/*
 * Sealed export states: idle, saving, completed, cancelled, or an error carrying its message.
 */
package com.jalnelix.android.dance.record

/**
 * 导出状态
 */
sealed class ExportState {
    object Idle : ExportState()
    object Saving : ExportState()
    object Completed : ExportState()
    object Cancelled : ExportState()
    data class Error(val message: String) : ExportState()
}
