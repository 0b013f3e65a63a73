/*
 * Defines a unit of emoticon work as one execute method with no arguments and no result.
 */
package com.jalnelix.lib.emojimanager.util

interface EmoticonTask {
    /**
     * 任务执行
     */
    fun execute()
}
