package com.jalnelix.android.lib.sugar.api

import java.util.ArrayDeque

/**
 * The latest slow method calls recorded by [MethodTracer] (at most [MAX_RECORDS], oldest dropped
 * first), for reporting when the app goes to the background.
 */
object MethodStackManager {

    const val MAX_RECORDS = 100

    /** This object, under the name Kotlin callers use. */
    @JvmField
    val instance: MethodStackManager = this

    private val records = ArrayDeque<MethodNode>()

    @Synchronized
    fun record(node: MethodNode) {
        if (records.size >= MAX_RECORDS) {
            records.pollFirst()
        }
        records.addLast(node)
    }

    @Synchronized
    fun isEmpty(): Boolean = records.isEmpty()

    @Synchronized
    fun size(): Int = records.size

    @Synchronized
    fun clear() {
        records.clear()
    }

    /** The newest count records, newest first. */
    @Synchronized
    fun getMethodInfos(count: Int): List<MethodInfo> = latestNodes(count).map { MethodInfo(it) }

    /** The newest count records, newest first. */
    @Synchronized
    fun getLatest(count: Int): List<MethodFrame> = latestNodes(count).map { MethodFrame(it) }

    private fun latestNodes(count: Int): List<MethodNode> {
        val result = ArrayList<MethodNode>()
        val it = records.descendingIterator()
        while (it.hasNext() && result.size < count) {
            result.add(it.next())
        }
        return result
    }
}
