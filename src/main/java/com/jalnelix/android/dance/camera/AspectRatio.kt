/*
 * Defines three frame shapes, where ratio is the first number over the second, e.g. 9/16 = 0.5625.
 */
package com.jalnelix.android.dance.camera

enum class AspectRatio(val ratio: Float, val displayName: String) {
    /** 3:4 */
    RATIO_3_4(0.75f, "3:4"),
    /** 9:16 */
    RATIO_9_16(0.5625f, "9:16"),
    /** 1:1 */
    RATIO_1_1(1f, "1:1"),
}
