package com.jalnelix.android.dance.effect.node

/**
 * 节点输入输出端口，按名字区分，用于在节点图中传递数据。
 */
data class NodePort<T>(val name: String)
