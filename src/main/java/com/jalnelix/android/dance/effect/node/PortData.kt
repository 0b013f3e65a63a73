package com.jalnelix.android.dance.effect.node

/**
 * 按端口保存节点之间传递的数据。
 *
 * **关于引用计数**：[get] 方法返回值时不会增加引用计数。
 *
 * **重要**：本类不是线程安全的，设计用于在单一节点执行过程中使用。
 * 如需在多线程间共享，调用者负责提供同步。
 *
 */
class PortData(
    val retentionPolicy: RetentionPolicy2
) {

    private val ports = mutableMapOf<NodePort<*>, Any?>()

    // 释放是幂等的操作
    private var isReleased = false

    /**
     * The cast is unchecked because T is erased, so a wrong type fails at the caller. Null means
     * either a missing port or a stored null.
     */
    operator fun <T> get(port: NodePort<T>): T? = ports[port] as? T

    /**
     * 获取必须有值的端口，没有值则抛出异常
     *
     * @param port 检索端口
     * @return 端口携带的数据
     *
     * @throws IllegalStateException - 如果 [port] 不在数据中或者为 null
     */
    fun <T> require(port: NodePort<T>): T {
        // Throws for a missing port and also for a port holding null.
        return checkNotNull(
            get(port)
        ) { "Required value missing for port ${port.name}" }
    }

    /**
     * True even when the port holds null.
     */
    operator fun contains(port: NodePort<*>): Boolean {
        return ports.containsKey(port)
    }

    val portKeys: Set<NodePort<*>>
        get() = this.ports.keys

    /**
     * 设置与 [port] 关联的值为 [value]
     *
     * 本函数自动 retain [value]，并 release 该端口原有的值。
     *
     * @param port 设置数据的端口
     * @param value 数据，可以为 null
     */
    operator fun <T> set(port: NodePort<T>, value: T?) = put(port, value, retain = true)

    /**
     * 设置一个不保留 [value] 的值到 [port]，端口原有的值也不会被释放。
     *
     * 请注意，在不保留值的情况下持有，可能会导致数据的提前释放，
     * 因此这只应该在直接传递可保持的对象时使用。
     *
     * @param port  需要设置的端口
     * @param value 需要插入的数据, 可以为 null
     */
    fun <T> setRaw(port: NodePort<T>, value: T?) = put(port, value, retain = false)

    /**
     * 将 [other] 中的值合并到自身中。
     *
     * 合并进来的值都会被 retain，自身同一端口原有的值会被 release。
     */
    fun merge(other: PortData) = putAll(other, retain = true)

    /**
     * 将 [other] 中的值合并到自身中，不 retain 合并进来的值，也不释放原有的值。
     */
    fun mergeRaw(other: PortData) = putAll(other, retain = false)

    private fun put(port: NodePort<*>, value: Any?, retain: Boolean) {
        if (retain) {
            val oldValues = ports[port]
            if (oldValues != null) {
                retentionPolicy.release(oldValues)
            }
            // The stored object is whatever retain returns, which need not be value itself.
            ports[port] = if (value == null) null else retentionPolicy.retain(value)
        } else {
            // Overwrites without releasing the previous value.
            ports[port] = value
        }
    }

    /**
     * 将 [other] 中的所有端口/值放入自身
     */
    private fun putAll(other: PortData, retain: Boolean) {
        other.ports.forEach {
            put(it.key, it.value, retain)
        }
    }

    /**
     * release() treats every value alike, so values added with setRaw or mergeRaw are released
     * here too. Entries stay in the map afterwards.
     */
    fun release() {
        //释放所有值
        if (isReleased) {
            return
        }

        isReleased = true
        for (value in ports.values) {
            if (value != null) {
                retentionPolicy.release(value)
            }
        }
    }

    override fun toString(): String {
        return "PortData(${ports.size} port)"
    }
}
