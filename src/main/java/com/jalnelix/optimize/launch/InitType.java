/*
 * Chooses between serial initialization on the caller's thread and grouped multi-thread startup.
 */
package com.jalnelix.optimize.launch;

public enum InitType {

    /**
     * 基于系统的初始化，不做任何优化，传统串行去做。
     */
    SYSTEM,
    /**
     * 基于优化版本的多线程初始化，做app冷启动加速处理。
     */
    OPTIMIZE;
}
