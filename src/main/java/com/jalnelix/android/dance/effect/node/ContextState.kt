package com.jalnelix.android.dance.effect.node

/**
 * Context状态机
 */
enum class ContextState {
    /**
     * 初始状态
     */
    INITIAL,       // 初始状态
    CREATED,       // 已创建
    STARTED,       // 运行中
    STOPPED,       // 已停止
    /**
     * Terminal: no transition leaves it, and submit rejects tasks here.
     */
    RELEASED       // 已释放
}
