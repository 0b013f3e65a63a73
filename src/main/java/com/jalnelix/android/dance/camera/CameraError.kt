/*
 * Carries a camera failure as a single human-readable message.
 */
package com.jalnelix.android.dance.camera

data class CameraError(val message: String)
