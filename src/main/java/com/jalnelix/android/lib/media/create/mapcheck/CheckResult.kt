/*
 * A status code plus message, where 0 and only 0 counts as success.
 */
package com.jalnelix.android.lib.media.create.mapcheck

data class CheckResult(
    val code: Int,
    val message: String = ""
) {
    val isSuccess: Boolean get() = code == 0
}
