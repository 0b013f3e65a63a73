package com.jalnelix.android.lib.media.create.identifypic.viewmodel

/**
 * 识别状态
 */
enum class IdentifyState {
    /**
     * Entries follow declaration order, so adding one in the middle shifts every later ordinal.
     */
    IDLE,               // 空闲状态
    LOADING,            // 请求中
    REQUEST_SUCCESS,    // 请求成功
    REQUEST_ERROR,      // 请求失败
    SHOW_RESULT         // 结果展示中
}
