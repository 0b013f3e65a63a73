/*
 * Called for each instance and dominator pair, it adds a non-leaking instance's self size plus
 * native size to its dominator's running total in sizeByDominator.
 */
package com.dalririo.android.lib.shark

import shark.m

internal class RetainedSizeAccumulator(
        private val thisComputeRetainedSizes: HeapAnalyzer.Analysis,
        private val leakingInstanceIds: Set<Long>,
        private val sizeByDominator: MutableMap<Long, Int>,
        private val nativeSizes: Map<Long, Int>) : (Long, Long) -> Unit {
    override fun invoke(instanceId: Long, dominatorId: Long) {
        if (!leakingInstanceIds.contains(
                instanceId)) {
            // getValue throws NoSuchElementException unless both maps already hold entries for
            // these ids.
            val previousDominatedSize = sizeByDominator.getValue(dominatorId)
            val nativeSize = nativeSizes.getValue(instanceId)
            // The record's type selects the accessor that gives the self size; an m.b record
            // throws instead.
            val selfSize =
                    when (val objectRecord = thisComputeRetainedSizes.heapGraph().a(instanceId)) {
                        is m.c -> objectRecord.i()
                        is m.d -> objectRecord.l()
                        is m.e -> objectRecord.i()
                        is m.b -> throw IllegalStateException(
                                "Unexpected class record $objectRecord")
                    }
            // For example, a previous total of 100, native size 0 and self size 24 store 124.
            sizeByDominator[dominatorId] =
                    previousDominatedSize + nativeSize + selfSize
        }
    }
}
