/*
 * Names two ways of handling a frame: dropping it or keeping it.
 */
package com.jalnelix.android.dance.effect

enum class FrameMode {
    DROP_FRAME,
    KEEP_FRAME
}
