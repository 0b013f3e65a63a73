package com.jalnelix.android.dance.effect.node

/**
 * 将多个节点链接为单个单元。
 *
 * 链中的每个节点接收前一个节点的输出作为输入。
 * 最后一个节点的输出作为管道的输出。
 *
 */
open class PipelineNode : BaseNode() {
    private val children: MutableList<BaseNode> = mutableListOf()

    /**
     * 返回已添加到管道中的节点数。
     */
    val nodeCount: Int
        get() = children.size

    /**
     * 将 [node] 添加到管道，返回 [node]。
     */
    fun addAndGet(node: BaseNode): BaseNode {
        addNode(node)
        return node
    }

    /**
     * 将 [node] 添加到管道，返回管道。
     */
    fun withNode(node: BaseNode): PipelineNode {
        addNode(node)
        return this
    }

    /**
     * 从管道中移除 [node]，并且返回 [node]。
     */
    fun removeAndGet(node: BaseNode): BaseNode {
        removeNode(node)
        return node
    }

    /**
     * 从管道中移除 [node]，并且返回管道。
     */
    fun withoutNode(node: BaseNode): PipelineNode {
        removeNode(node)
        return this
    }

    fun containsNode(node: BaseNode): Boolean {
        return node in children
    }

    /**
     * 添加 [node] 到流水线中
     *
     * @return 流水线
     */
    fun addNode(node: BaseNode): PipelineNode {
        children.add(node)
        return this
    }

    /**
     * 在 [index] 位置添加到子节点。
     *
     * @param index 位置
     *
     * @throws IndexOutOfBoundsException [index] < 0 or [index] > nodeCount.
     */
    fun insertNode(index: Int, node: BaseNode): PipelineNode {
        // Nodes at index and after shift one place later in the chain.
        children.add(index, node)
        return this
    }

    /**
     * 移除子节点 [node]
     *
     * @param node 要移除的节点
     * @return 移除的结果，true 被移除
     */
    fun removeNode(node: BaseNode): Boolean {
        return children.remove(node)
    }

    /**
     * 获取流水线的子节点
     *
     * @param index 子节点的索引
     *
     * @throws IndexOutOfBoundsException [index] < 0 or [index] >= nodeCount.
     */
    fun getNode(index: Int): BaseNode {
        return children[index]
    }

    /**
     * 移除所有子节点
     * */
    fun clearNodes(): PipelineNode {
        children.clear()
        return this
    }

    /**
     * Only children present at attach time get the context. addNode and insertNode do not attach a
     * node added later.
     */
    override fun onContextAttached(context: NodeContext) {
        super.onContextAttached(context)
        for (child in children) {
            child.onAttach(context)
        }
    }

    override suspend fun execute(frameNode: FrameNode) {
        // With no children the pipeline passes its input straight through to its output.
        if (children.isEmpty()) {
            // 没有子节点时，输入直接作为输出
            frameNode.sendOutput(frameNode.inputData)
            return
        }

        // 依次执行子节点，前一个节点的输出作为下一个节点的输入
        var portData = frameNode.inputData
        // Each child is awaited before the next starts, so children run strictly in list order and
        // never concurrently.
        for (child in children) {
            portData = child.executeAsync(frameNode.frameId, portData).await()
        }

        // 输出后释放最后一个子节点的结果
        frameNode.sendOutput(portData)
        // The last child's result is released only after it has been sent as the pipeline output.
        portData.release()
    }

    /**
     * 重置管道中的所有子节点
     */
    override suspend fun onReset() {
        // Children are reset before the base reset runs. Stopping uses the reverse order: base
        // first, then children.
        for (child in children) {
            child.onReset()
        }
        super.onReset()
    }

    /**
     * 停止流水线中的所有节点
     */
    override suspend fun onStop() {
        super.onStop()

        for (child in children) {
            child.stop()
        }
    }

    override fun toString(): String {
        return "PipelineNode(nodes=${children.size})"
    }
}
