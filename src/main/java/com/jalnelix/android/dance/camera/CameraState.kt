/*
 * Lists the three camera lifecycle states: closed, being opened, and opened.
 */
package com.jalnelix.android.dance.camera

enum class CameraState {
    CLOSED,
    OPENING,
    OPENED
}
