/*
 * Publish validation result: only NoError is valid and has no message. MissingPhoto and
 * MissingComment share one message, and CommentTooLong has its own.
 */
package com.jalnelix.android.lib.media.create.mapcheck

sealed class PublishError {
    object MissingPhoto : PublishError()
    object MissingComment : PublishError()
    object CommentTooLong : PublishError()
    object NoError : PublishError()

    fun isValid(): Boolean = this is NoError

    fun getErrorMessage(): String? = when (this) {
        is NoError -> null
        is MissingPhoto, is MissingComment -> "拍照并留言才能完成打卡哦"
        is CommentTooLong -> "留言内容不能超过400字"
    }
}
