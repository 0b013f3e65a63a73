/*
 * Registers one input and one output port at construction, both named DEFAULT_NAME and typed T.
 */
package com.jalnelix.android.dance.effect.node

/**
 * 带有默认输入端口和默认输出端口的节点
 *
 */
abstract class PortNode<T : Any> : BaseNode() {

    val primaryPort: NodePort<T> = addInputPort<T>(DEFAULT_NAME)

    val secondaryPort = addOutputPort<T>(DEFAULT_NAME)

    companion object {
        const val DEFAULT_NAME = "default"
    }
}
