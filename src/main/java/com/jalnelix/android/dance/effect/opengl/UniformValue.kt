/*
 * Models a uniform's value as a closed set of scalars, vectors and a 4x4 matrix that callers can
 * match exhaustively.
 */
package com.jalnelix.android.dance.effect.opengl

/**
 * Uniform变量值
 */
sealed class UniformValue {
    /**
     * Nested names shadow Kotlin's, hence kotlin.Float.
     */
    data class Float(val value: kotlin.Float): UniformValue()
    data class Int(val value: kotlin.Int): UniformValue()
    data class Vec2(val x: kotlin.Float, val y: kotlin.Float): UniformValue()
    data class Vec3(val x: kotlin.Float, val y: kotlin.Float, val z: kotlin.Float): UniformValue()
    data class Vec4(val x: kotlin.Float, val y: kotlin.Float, val z: kotlin.Float, val w: kotlin.Float): UniformValue()
    data class Matrix4(val matrix: Matrix4x4): UniformValue()
}
