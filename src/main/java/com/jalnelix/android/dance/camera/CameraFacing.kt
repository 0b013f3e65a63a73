/*
 * Lists two lens directions, each with an integer value and a Chinese label.
 */
package com.jalnelix.android.dance.camera

enum class CameraFacing(val value: Int, val displayName: String) {
    FRONT(0, "前置"), BACK(1, "后置"),
}
