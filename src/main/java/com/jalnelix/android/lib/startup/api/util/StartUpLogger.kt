/*
 * Logs debug and error messages through a logger tagged start-up, adding the process id and the
 * current thread's name and Java priority to each line.
 */
package com.jalnelix.android.lib.startup.api.util

import android.os.Process
import com.fenvolin.lib.log.Logger
import com.fenvolin.lib.log.LoggerFactory

object StartUpLogger {
    val logger: Logger = LoggerFactory.getLogger("start-up")

    fun debug(message: Any) {
        logger.d("$message    进程:${Process.myPid()} 线程：(${Thread.currentThread().name}:${Thread.currentThread().priority})")
    }

    fun error(message: Any) {
        logger.e("$message    进程:${Process.myPid()} 线程：(${Thread.currentThread().name}:${Thread.currentThread().priority})")
    }

}
