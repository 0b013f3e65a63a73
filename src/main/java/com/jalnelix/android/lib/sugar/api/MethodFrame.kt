package com.jalnelix.android.lib.sugar.api

/**
 * A recorded slow method call (Kotlin-style accessors); the same data as [MethodInfo].
 */
class MethodFrame internal constructor(private val node: MethodNode) {

    fun className(): String? = node.className

    fun methodName(): String? = node.methodName

    fun desc(): String? = node.desc

    fun startTime(): Long = node.startTime

    fun costTime(): Int = node.getCostTimeMillis()

    fun parent(): MethodFrame? = node.parent?.let { MethodFrame(it) }
}
