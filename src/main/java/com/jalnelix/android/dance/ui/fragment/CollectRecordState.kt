/*
 * Suspends for as long as it collects, passing each emitted record state to applyRecordState in
 * order.
 */
package com.jalnelix.android.dance.ui.fragment

import kotlinx.coroutines.flow.collect

internal suspend fun CameraFragment.collectRecordState() {
    recordController.state.collect { applyRecordState(it) }
}
