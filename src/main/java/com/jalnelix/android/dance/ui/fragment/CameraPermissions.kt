package com.jalnelix.android.dance.ui.fragment

import android.Manifest

/**
 * Only camera access is listed here, with no audio permission.
 */
val PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
