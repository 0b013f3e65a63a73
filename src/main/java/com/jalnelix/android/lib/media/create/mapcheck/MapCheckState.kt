/*
 * Sealed set of three map-check states: idle, pending and done.
 */
package com.jalnelix.android.lib.media.create.mapcheck

sealed class MapCheckState {
    object Idle : MapCheckState()
    object Pending : MapCheckState()
    object Done : MapCheckState()
}
