/*
 * Converts any throwable from a network call into a BaseException that carries a numeric code and
 * a message for display. The create factory sorts the throwable by type: Retrofit HTTP errors go
 * through convertHttpException, JSON parse failures become -3, other I/O failures become -2,
 * existing BaseExceptions mostly pass through, and anything else is wrapped as the cause. Messages
 * come from ErrorMessages unless isDebugBuild reports true, in which case the raw exception text
 * is kept.
 */
package com.belretra.facesdk.net

import android.util.MalformedJsonException
import retrofit2.HttpException
import com.google.gson.JsonSyntaxException
import java.io.IOException

class BaseException : RuntimeException {
    private var _msg: String? = null
    /**
     * Defaults to 0; only the two-argument constructor sets it, so the msg-only and throwable
     * constructors leave the code at 0.
     */
    var code: Int? = 0

    /**
     * Returns the stored text when one was given, otherwise RuntimeException's own message, which
     * for the throwable constructor comes from the cause.
     */
    override val message: String?
        get() = _msg ?: super.message

    constructor(code: Int?, msg: String?) {
        this.code = code
        _msg = msg
    }

    constructor(msg: String?) {
        _msg = msg
    }

    constructor(throwable: Throwable) : super(throwable)

    companion object {
        /**
         * 将任意异常转换为带错误码和提示信息的BaseException
         */
        @JvmStatic
        fun create(th: Throwable): BaseException {

            var e: BaseException
            // Every throwable is printed before it is classified.
            th.printStackTrace()
            // Branch order matters: both MalformedJsonException types extend IOException, so the
            // JSON check must come before the IOException check or parse errors would be reported
            // as -2.
            if (th is HttpException) {
                e = convertHttpException(th)
            } else if (th is MalformedJsonException
                // 服务器返回数据解析失败
                || th is JsonSyntaxException || th is com.google.gson.stream.MalformedJsonException) {
                if (isDebugBuild()) {
                    e = BaseException(-3, "$th")
                    return e


                } else {
                    //服务器返回数据解析失败
                    e = BaseException(-3, ErrorMessages.serviceError)
                    return e
                }

            } else if (th is IOException) {

                if (isDebugBuild()) {
                    e = BaseException(-2, th.message)
                } else {
                    //无法访问网络
                    e = BaseException(-2, ErrorMessages.networkUnavailable)
                }
                return e
            } else if (th is BaseException) {

                //业务错误码10000021，提示：服务繁忙，请稍后重试
                if (th.code == 10000021) {
                    // The replacement is built with the msg-only constructor, so its code is 0
                    // rather than 10000021.
                    e = BaseException(ErrorMessages.serviceBusy)
                    return e
                } else {
                    // Any other BaseException is returned unchanged, keeping its code and message.
                    e = th
                    return e
                }

            } else {

                // Unrecognised throwables become the cause with code 0, so message falls back to
                // the cause's text.
                e = BaseException(th)
            }

            return e
        }

        /**
         * 转换retrofit2 HttpException网络请求的异常
         *
         * @param e HttpException
         * @return BaseException
         */
        private fun convertHttpException(e: HttpException): BaseException {

            // Each listed status keeps its own number as the code and gets a fixed text; for
            // example, a 401 yields code 401 with loginExpired, and 429 reuses the generic busy
            // text.
            when {
                e.code() == 504 -> {
                    return BaseException(504, ErrorMessages.serviceBusy504)
                }
                e.code() == 503 -> {
                    return BaseException(503, ErrorMessages.serviceError503)
                }
                e.code() == 502 -> {
                    return BaseException(502, ErrorMessages.serviceError502)
                }
                e.code() == 500 -> {
                    return BaseException(500, ErrorMessages.serviceError500)
                }
                e.code() == 404 -> {
                    return BaseException(404, ErrorMessages.serviceError404)
                }
                e.code() == 403 -> {
                    return BaseException(403, ErrorMessages.serviceError403)
                }
                e.code() == 401 -> {
                    return BaseException(401, ErrorMessages.loginExpired)
                }
                e.code() == 429 -> {
                    return BaseException(429, ErrorMessages.serviceBusy)
                }
                e.code() == 400 -> {
                    return BaseException(400, ErrorMessages.serviceError400)
                }
                else -> {

                    // An unlisted status such as 418 keeps its own code only in debug; otherwise
                    // it collapses to -1.
                    if (isDebugBuild()) {
                        return BaseException(e.code(), "$e")
                    } else {
                        //服务异常
                        return BaseException(-1, ErrorMessages.serviceError)
                    }
                }

            }

        }

        // Returns false, so create and convertHttpException take the branches that use the fixed
        // ErrorMessages texts.
        private fun isDebugBuild(): Boolean {
            return false
        }
    }
}
