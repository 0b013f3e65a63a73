/*
 * Wraps a 16-float column-major array and changes it in place with android.opengl.Matrix,
 * returning this so calls can be chained. translate, rotate and scale each multiply the new
 * transform on the right. For column vectors, the transform added last therefore acts on a vertex
 * first. preMultiply and postMultiply choose the side for another matrix, and preMultiplied and
 * postMultiplied do the same on a copy. The companion's identity() and flipped() return shared
 * mutable instances that must not be modified; createIdentity and createFlipped return fresh ones.
 * The Y-flip maps y to 1 - y, so 0.25 becomes 0.75.
 */
package com.jalnelix.android.dance.effect.opengl

import android.opengl.Matrix

/**
 * 4x4矩阵封装类
 *
 * 提供矩阵的基本操作：单位矩阵、平移、旋转、缩放、乘法
 * 使用OpenGL列主序（column-major order）存储矩阵数据
 */
class Matrix4x4 {

    /** 矩阵值，列主序存储 */
    val values: FloatArray = FloatArray(16)

    /**
     * 创建单位矩阵
     */
    constructor() {
        Matrix.setIdentityM(values, 0)
    }

    /**
     * 从矩阵复制构造
     */
    constructor(matrix: Matrix4x4) {
        Matrix.setIdentityM(values, 0)
        // All 16 values are copied, so the new matrix does not share the source's array.
        matrix.values.copyInto(values)
    }

    /**
     * 从Float数组构造（要求16个元素）
     */
    constructor(array: FloatArray) {
        Matrix.setIdentityM(values, 0)
        // Only exactly 16 floats are accepted. A shorter array would fill values only partly, and
        // a longer one would overflow it.
        if (array.size != 16) {
            throw IllegalArgumentException("Matrix4x4 must have 16 elements")
        }
        array.copyInto(values)
    }

    /**
     * 设置为单位矩阵
     */
    fun setIdentity(): Matrix4x4 {
        Matrix.setIdentityM(values, 0)
        return this
    }

    /**
     * 平移矩阵
     */
    fun translate(x: Float, y: Float, z: Float): Matrix4x4 {
        // translateM multiplies on the right: this = this * T.
        Matrix.translateM(values, 0, x, y, z)
        return this
    }

    /**
     * 旋转矩阵
     */
    fun rotate(angleDegrees: Float, x: Float, y: Float, z: Float): Matrix4x4 {
        // The angle is in degrees about the axis (x, y, z) and is multiplied on the right, like
        // translate.
        Matrix.rotateM(values, 0, angleDegrees, x, y, z)
        return this
    }

    /**
     * 缩放矩阵
     */
    fun scale(x: Float, y: Float = x, z: Float = x): Matrix4x4 {
        // y and z default to x, so scale(2f) scales uniformly by 2.
        Matrix.scaleM(values, 0, x, y, z)
        return this
    }

    // ==================== 矩阵乘法 ====================

    /**
     * 左乘：this = matrix * this
     * 适用于列向量：先应用当前变换，再应用matrix变换
     */
    fun preMultiply(matrix: Matrix4x4): Matrix4x4 {
        // A temporary result is used because Matrix.multiplyMM gives undefined results when the
        // result array overlaps an input.
        val temp = FloatArray(16)
        Matrix.multiplyMM(temp, 0, matrix.values, 0, values, 0)
        temp.copyInto(values)
        return this
    }

    /**
     * 右乘：this = this * matrix
     * 适用于列向量：先应用matrix变换，再应用当前变换
     */
    fun postMultiply(matrix: Matrix4x4): Matrix4x4 {
        val temp = FloatArray(16)
        Matrix.multiplyMM(temp, 0, values, 0, matrix.values, 0)
        temp.copyInto(values)
        return this
    }

    /**
     * 获取左乘后的矩阵副本
     */
    fun preMultiplied(matrix: Matrix4x4): Matrix4x4 {
        // The copy is multiplied, so this stays unchanged and the result is a new instance.
        return Matrix4x4(this).preMultiply(matrix)
    }

    /**
     * 获取右乘后的矩阵副本
     */
    fun postMultiplied(matrix: Matrix4x4): Matrix4x4 {
        return Matrix4x4(this).postMultiply(matrix)
    }

    // ==================== 旋转组合 ====================

    /**
     * 绕X轴旋转
     */
    fun rotateX(angleDegrees: Float): Matrix4x4 = rotate(angleDegrees, 1f, 0f, 0f)

    /**
     * 绕Y轴旋转
     */
    fun rotateY(angleDegrees: Float): Matrix4x4 = rotate(angleDegrees, 0f, 1f, 0f)

    /**
     * 绕Z轴旋转
     */
    fun rotateZ(angleDegrees: Float): Matrix4x4 = rotate(angleDegrees, 0f, 0f, 1f)

    // ==================== 静态工厂方法 ====================

    companion object {
        /** Y轴翻转矩阵 */
        private val FLIPPED_Y_VALUES = floatArrayOf(
            1f, 0f, 0f, 0f,
            0f, -1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 1f, 0f, 1f
        )

        /** 预创建的单位矩阵（避免重复创建） */
        private val IDENTITY = Matrix4x4()

        /** 预创建的翻转矩阵（避免重复创建） */
        private val FLIPPED_Y = Matrix4x4(FLIPPED_Y_VALUES)

        /** 获取单位矩阵（共享实例） */
        fun identity(): Matrix4x4 = IDENTITY

        /** 获取Y轴翻转矩阵（共享实例） */
        fun flipped(): Matrix4x4 = FLIPPED_Y

        /** 创建新的单位矩阵（新实例） */
        fun createIdentity(): Matrix4x4 = Matrix4x4()

        /** 创建翻转矩阵副本 */
        fun createFlipped(): Matrix4x4 = Matrix4x4(FLIPPED_Y_VALUES)
    }

    /**
     * 获取左乘后的矩阵副本
     */
    fun withPostMultiplied(other: Matrix4x4): Matrix4x4 = preMultiplied(other)

    /**
     * 链式调用：左乘（自身）
     */
    fun applyPreMultiply(other: Matrix4x4) {
        // Sets this to other * this, like preMultiply, but returns nothing. withPostMultiplied
        // likewise returns other * this on a copy.
        preMultiply(other)
    }
}
