/*
 * Builders for SimpleConfig that set only channel sizes and leave all other fields at defaults.
 */
package com.jalnelix.android.dance.effect.egl

fun createSimpleConfig(
    red: Int = 8,
    green: Int = 8,
    blue: Int = 8,
    alpha: Int = 8
): SimpleConfig {
    return SimpleConfig(
        redSize = red,
        greenSize = green,
        blueSize = blue,
        alphaSize = alpha
    )
}

/**
 * 10-bit colour with 2-bit alpha; 10 + 10 + 10 + 2 = 32 bits per pixel, matching the 8-bit RGBA
 * total.
 */
fun createDefaultConfig(): SimpleConfig {
    return SimpleConfig(
        alphaSize = 2,
        redSize = 10,
        greenSize = 10,
        blueSize = 10
    )
}
