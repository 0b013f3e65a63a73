package com.jalnelix.android.dance.effect.opengl

/**
 * 资源池通用接口
 * 定义GL资源和其他资源的基本操作
 */
interface PoolResource {
    /**
     * 最后使用时间
     */
    var lastUsedTime: Long
}
