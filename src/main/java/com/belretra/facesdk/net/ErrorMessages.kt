/*
 * Holds the fixed Chinese texts that BaseException uses in place of raw errors; each
 * status-specific entry embeds its HTTP code.
 */
package com.belretra.facesdk.net

object ErrorMessages {
    const val networkUnavailable = "当前网络不可用，请检查您的网络设置"
    const val serviceBusy504 = "服务繁忙(504)，请稍后重试"
    const val serviceError503 = "服务异常(503)，请稍后重试"
    const val serviceError502 = "服务异常(502)，请稍后重试"
    const val serviceError500 = "服务异常(500)，请稍后重试"
    const val serviceError400 = "服务异常(400)，请稍后重试"
    const val serviceError404 = "服务异常(404)，请稍后重试"
    const val serviceError403 = "服务异常(403)，请稍后重试"
    /**
     * Generic fallback used for JSON parse failures and unlisted HTTP statuses.
     */
    const val serviceError = "服务异常，请稍后重试"
    const val serviceBusy = "服务繁忙，请稍后重试"
    const val loginExpired = "登录信息失效，请重新登录"
}
