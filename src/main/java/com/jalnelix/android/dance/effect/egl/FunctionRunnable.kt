/*
 * Wraps a function as a Runnable so it can be posted to a Handler.
 */
package com.jalnelix.android.dance.effect.egl

/**
 * 设定一个通过函数创建的Runnable。
 * 方便将一个过程直接放置在指定的Runnable中执行
 */
internal class FunctionRunnable(private val function: () -> Unit) : Runnable {

    override fun run() {
        function()
    }

}
