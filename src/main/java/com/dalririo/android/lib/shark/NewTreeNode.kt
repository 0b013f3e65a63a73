/*
 * Creates a tree node for objectId, stores it in the parent's nodesById map under that id, and
 * returns it.
 */
package com.dalririo.android.lib.shark

internal class NewTreeNode(
        private val objectId: Long,
        private val parentNode: HeapAnalyzer.Tree.Node) : () -> HeapAnalyzer.Tree.Node {
    override fun invoke(): HeapAnalyzer.Tree.Node {
        val node = HeapAnalyzer.Tree.Node(objectId)
        parentNode.nodesById()[objectId] = node
        return node
    }
}
