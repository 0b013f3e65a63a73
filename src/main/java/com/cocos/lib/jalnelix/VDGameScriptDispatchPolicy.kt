/*
 * Gives fixed answers for lifecycle decisions. Script dispatch stays on through pause and stop and
 * is turned off before teardown. The runtime pauses on stop, never on pause.
 */
package com.cocos.lib.jalnelix

import kotlin.jvm.JvmStatic

/**
 * 宿主生命周期与脚本事件投递、运行时暂停之间的策略。
 *
 * onPause / onStop 时不关闭 dispatch；运行时销毁前关闭 dispatch。
 */
object VDGameScriptDispatchPolicy {

    @JvmStatic
    fun shouldDisableOnHostPause(): Boolean = false

    @JvmStatic
    fun shouldDisableOnHostStop(): Boolean = false

    @JvmStatic
    fun shouldDisableBeforeRuntimeTeardown(): Boolean = true

    /**
     * onPause 时不暂停运行时。
     */
    @JvmStatic
    fun shouldPauseRuntimeOnHostPause(): Boolean = false

    /**
     * onStop 时暂停运行时。
     */
    @JvmStatic
    fun shouldPauseRuntimeOnHostStop(): Boolean = true
}
