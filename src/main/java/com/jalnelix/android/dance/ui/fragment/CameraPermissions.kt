package com.jalnelix.android.dance.ui.fragment

import android.Manifest

/**
 * Only camera access is listed here, with no audio permission.
 */
val PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

/** The permissions the camera page needs, as PermissionsFragment asks for them. */
object CameraPermissions {
    val permissions = PERMISSIONS
}
