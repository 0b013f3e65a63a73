/*
 * Four outcomes onto which ResumableDownloadPolicy.decideResponse maps HTTP status codes.
 */
package com.cocos.lib.jalnelix.update

enum class ResumableDownloadResponseAction {
    APPEND_PARTIAL,
    RESTART_FULL,
    CLEAR_PARTIAL_AND_RETRY_FULL,
    FAIL,
}
