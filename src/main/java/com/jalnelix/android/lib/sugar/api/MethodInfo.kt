package com.jalnelix.android.lib.sugar.api

/**
 * A recorded slow method call (Java-style getters): class, method, descriptor, start time and
 * cost in milliseconds, and the call it was made from.
 */
class MethodInfo internal constructor(private val node: MethodNode) {

    fun getClassName(): String? = node.className

    fun getMethodName(): String? = node.methodName

    fun getDesc(): String? = node.desc

    fun getStartTime(): Long = node.startTime

    fun getCostTime(): Int = node.getCostTimeMillis()

    /** The calling method, or null for a top-level call. */
    fun getParent(): MethodInfo? = node.parent?.let { MethodInfo(it) }
}
