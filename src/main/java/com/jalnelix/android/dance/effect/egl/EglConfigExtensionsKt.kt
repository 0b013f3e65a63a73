/*
 * Derived properties and a GL-version check computed from an EglConfig's sizes and renderable
 * flags.
 */
package com.jalnelix.android.dance.effect.egl

val EglConfig.isHDRCapable: Boolean
    get() = redSize >= 10 && greenSize >= 10 && blueSize >= 10

val EglConfig.totalColorBits: Int
    get() = redSize + greenSize + blueSize + alphaSize

/**
 * Matches by equality against the three GlVersion factories; any other version yields false.
 */
fun EglConfig.supportsGLVersion(version: GlVersion): Boolean {
    return when (version) {
        GlVersion.gl10() -> supportsGles1
        GlVersion.gl20() -> supportsGles2
        GlVersion.gl30() -> supportsGles3
        else -> false
    }
}
