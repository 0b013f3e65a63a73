/*
 * Asks the Thor protocol layer, from a suspend function, whether a post may be published at a
 * given longitude and latitude, and turns the reply into a CheckResult. checkBeforePublish builds
 * a request map and a ThorBuilder, starts the async call and suspends. CheckBeforePublishCallback
 * later resumes the coroutine, either with a CheckResult or with the ThorException.
 */
package com.jalnelix.android.lib.media.create.mapcheck

import com.jalnelix.android.lib.protocol.thor.ThorBuilder
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 打卡预校验客户端（协程风格）
 */
object CheckBeforePublishClient {
    
    private const val SCOPE = "auxo"
    private const val NAME = "cheerdan.checkBeforePublish"
    private const val VERSION = "1.0"
    
    /**
     * 成功码
     */
    const val OK_CODE = 0
    
    /**
     * 业务错误码
     */
    const val ERROR_CODE = -999
    
    /**
     * 检查是否可以发布（协程风格）
     * 
     * @param auth 认证信息
     * @param longitude 经度
     * @param latitude 纬度
     * @return 统一格式的检查结果
     * @throws ThorException 协议层错误
     */
    suspend fun checkBeforePublish(
        auth: String,
        longitude: Double,
        latitude: Double
    ): CheckResult = suspendCancellableCoroutine { continuation ->
        val request = hashMapOf(
            "auth" to auth,
            "longitude" to longitude,
            "latitude" to latitude
        )
        
        // setType names CheckBeforePublishResponse as the reply type; its canPublish flag decides
        // the outcome in handleResponse.
        val builder = ThorBuilder.newThorBuilder()
            .setScope(SCOPE)
            .setName(NAME)
            .setVersion(VERSION)
            .setCallbackOnUI(true)
            .setRequest(request)
            .setType(CheckBeforePublishResponse::class.java)
        
        // The call returns at once, and the coroutine stays suspended until one of the callback
        // methods resumes it.
        ThorManager.getInstance().executeAPIAsync(
            builder,
            CheckBeforePublishCallback(continuation)
        )
    }
    
    /**
     * 内部 ThorCallback 实现
     */
    private class CheckBeforePublishCallback(
        private val continuation: CancellableContinuation<CheckResult>
    ) : ThorCallback<CheckBeforePublishResponse>() {
        
        override fun onSuccess(status: ThorStatus, data: CheckBeforePublishResponse?) {
            handleResponse(status, data)
        }
        
        private fun handleResponse(status: ThorStatus, data: CheckBeforePublishResponse?) {
            // If the continuation is no longer active (cancelled or already resumed), the reply is
            // dropped rather than resumed a second time.
            if (!continuation.isActive) return
            
            // 情形 A：协议码非 0
            if (status.code != OK_CODE) {
                // A non-zero protocol code is returned as a normal result, not an exception; for
                // example, code 5 gives CheckResult(5, status.message).
                continuation.resume(CheckResult(status.code, status.message))
                return
            }
            
            // 情形 B：协议码为 0，看业务结果
            when {
                // Only an explicit true counts as passing; a null data, or a canPublish that is
                // null or false, falls through to the failure branch.
                data?.canPublish == true -> {
                    // 可以发布
                    continuation.resume(CheckResult(OK_CODE, "检查通过"))
                }
                else -> {
                    // 无法打卡
                    // data 可能是 null，使用 status.code 或默认错误码
                    val code = if (status.code != OK_CODE) status.code else ERROR_CODE
                    // This branch is reached with status.code equal to OK_CODE, so the result
                    // carries ERROR_CODE (-999) and the fixed message.
                    continuation.resume(CheckResult(code, "无法打卡"))
                }
            }
        }
        
        /**
         * Transport-level failures resume the coroutine with the exception, so checkBeforePublish
         * throws it at the caller's await point.
         */
        override fun onFailure(e: ThorException) {
            if (!continuation.isActive) return
            
            // 情形 C：协议层错误
            // 直接抛异常，由调用者在 try/catch 中处理
            continuation.resumeWithException(e)
        }
    }
}
