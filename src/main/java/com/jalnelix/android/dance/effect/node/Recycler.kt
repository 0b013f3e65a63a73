package com.jalnelix.android.dance.effect.node

/**
 * 简单缓存，当缓存 key 变化时自动释放旧值。
 *
 * @param factory 值工厂方法
 * @param releaser 值释放方法
 */
class Recycler<P, R>(
    private val factory: (P) -> R,
    private val releaser: (R) -> Unit,
) {
    /**
     * 缓存的当前值。
     */
    var value: R? = null
        private set

    private var key: P? = null

    /**
     * 获取缓存键，自动管理（释放/创建）缓存值。
     *
     * @return true 如果调用导致新资源被创建，false 如果已有值被重用
     * */
    fun acquire(key: P): Boolean {
        // Reuse needs both a live value and an equal key. After release() or a null key the value
        // is null, so the next call always recreates.
        if (value != null && key == this.key) return false
        release()
        // A null key creates nothing and leaves value null, yet acquire still returns true.
        if (key != null) {
            value = factory.invoke(key)
        }

        this.key = key;
        return true
    }

    /**
     * 获取有效资源，如果当前没有有效的资源了抛出异常。
     */
    fun requireValue() = value!!

    /**
     * 释放缓存值
     * */
    fun release() {
        value?.let(releaser)
        value = null
        key = null
    }
}
