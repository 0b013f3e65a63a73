package com.dalririo.android.lib.shark

import java.io.File
import shark.HeapAnalysis
import shark.HeapGraph
import shark.HprofHeapGraph.Companion.openHeapGraph
import shark.LeakingObjectFinder
import shark.ObjectInspector
import shark.OnAnalysisProgressListener
import shark.ReferenceMatcher

/**
 * Runs the shark library's analysis on a heap dump, opening the dump's graph itself so that the
 * progress listener can read it (heapGraph) while the analysis runs.
 */
class HeapAnalyzer(private val listener: OnAnalysisProgressListener) {

    private var graph: HeapGraph? = null

    fun heapGraph(): HeapGraph? = graph

    fun analyze(
            heapDumpFile: File,
            leakingObjectFinder: LeakingObjectFinder,
            referenceMatchers: List<ReferenceMatcher>,
            computeRetainedHeapSize: Boolean,
            objectInspectors: List<ObjectInspector>
    ): HeapAnalysis = heapDumpFile.openHeapGraph().use {
        graph = it
        shark.HeapAnalyzer(listener).analyze(heapDumpFile, it, leakingObjectFinder, referenceMatchers,
                computeRetainedHeapSize, objectInspectors)
    }
}
