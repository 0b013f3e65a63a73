package com.jalnelix.android.dance.effect.node

/**
 * 节点在一帧内的数据读写入口
 *
 * @property frameId Node frame id
 * @property inputData Input data of the node
 * @property outputData Output data of the node
 * @property nodeContext Context the node runs in
 */
open class FrameNode(
    val frameId: Long,
    val inputData: PortData,
    val outputData: PortData,
    val nodeContext: NodeContext
) {

    // ==================== Send Data ====================

    /**
     * 发送输出数据
     * Sends output data to the given port.
     *
     * @param port Sent port
     * @param data Sent data
     */
    fun sendOutput(port: NodePort<*>, data: Any?) {
        outputData.setRaw(port as NodePort<Any?>, data)
    }

    /**
     * 发送输出数据
     * Merges the given data into the output data.
     *
     * @param data Sent data
     */
    fun sendOutput(data: PortData) {
        outputData.mergeRaw(data)
    }

    /**
     * 发送内部数据
     * Merges the given data into the output data as shared data.
     *
     * @param data Sent data
     */
    fun setInput(data: PortData) {
        // Writes to outputData through merge, not the mergeRaw that sendOutput uses. inputData is
        // never touched.
        outputData.merge(data)
    }

    /**
     * 发送内部数据
     * Shares data through the given port of the output data.
     *
     * @param port Sent port
     * @param data Sent data
     */
    fun setInput(port: NodePort<*>, data: Any?) {
        // Also targets outputData, through set rather than setRaw.
        outputData.set(port as NodePort<Any?>, data)
    }

    // ==================== Read Data ====================

    /**
     * 读取数据
     * Reads data from the given port.
     *
     * @param port Read port
     * @return Read data
     */
    fun <T> readInput(port: NodePort<T>): T? {
        return inputData.get(port)
    }

    fun <T> requireInput(port: NodePort<T>): T {
        return inputData.require(port)
    }

    /**
     * 判断有没有数据
     * Detects input port has data with given port.
     */
    fun hasInput(port: NodePort<*>): Boolean {
        return inputData.contains(port)
    }

    /**
     * 数据转发给外部
     * Forwards the input data of this port to the given output port.
     *
     * @param outPort Output port
     */
    fun <T> NodePort<T>.transfer(outPort: NodePort<T>) {
        // A missing input is still written to outPort as null. Member extensions like this one can
        // only be called inside FrameNode's scope.
        outputData.set(outPort, inputData.get(this))
    }

    // ==================== Send Data (上下游概念版本) ====================

    /**
     * 发送下游数据
     * 语义化：向输出端口发送数据（用于下游）
     *
     * @param data Sent data
     */
    fun <T> NodePort<T>.send(data: T) {
        // Goes through setRaw, whereas share goes through set.
        sendOutput(this, data)
    }

    // ==================== Share Data (上下文概念版本) ====================

    /**
     * 共享上下文数据
     * 语义化：通过端口共享数据（用于内部数据流转）
     *
     * @param data Shared data
     */
    fun <T> NodePort<T>.share(data: T) {
        setInput(this, data)
    }

    /**
     * Sends data the node made itself (not retained), as [send] does.
     */
    fun sendValue(port: NodePort<*>, data: Any?) = sendOutput(port, data)

    /**
     * Passes on data the node received (retained), as [share] does.
     */
    fun shareValue(port: NodePort<*>, data: Any?) = setInput(port, data)

    fun <T> getValue(port: NodePort<T>): T? = readInput(port)

    @JvmName("getPort")
    operator fun <T> get(port: NodePort<T>): T? = readInput(port)

    // ==================== Acquire Data (上下文概念版本) ====================

    /**
     * 读取上下文数据
     * 语义化：读取输入端口的数据
     *
     * @return Read data
     */
    fun <T> NodePort<T>.get(): T? {
        // Null when the port has no input. require() delegates to inputData.require instead.
        return readInput(this)
    }

    fun <T> NodePort<T>.require(): T {
        return requireInput(this)
    }
}
