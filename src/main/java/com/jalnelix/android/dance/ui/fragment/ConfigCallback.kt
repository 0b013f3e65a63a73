/*
 * Adapts a THOR callback to a suspended coroutine by resuming the given continuation once per
 * callback. On success it resumes with the response, or with a NullPointerException when success
 * carries no data. On failure it resumes with the ThorException.
 */
package com.jalnelix.android.dance.ui.fragment

import com.jalnelix.android.dance.thor.DanceConfigResponse
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * THOR ThorCallback，将 onSuccess/onFailure 桥接为 Continuation 恢复。
 */
class ConfigCallback internal constructor(
    private val continuation: Continuation<DanceConfigResponse>
) : ThorCallback<DanceConfigResponse>() {
    override fun onSuccess(status: ThorStatus, data: DanceConfigResponse?) {
        val response = data as DanceConfigResponse?
        handleResponse(status, response)
    }

    /**
     * Called from onSuccess; a null response becomes an exception, so the awaiting caller never
     * receives null.
     */
    fun handleResponse(status: ThorStatus, response: DanceConfigResponse?) {
        if (response != null) {
            continuation.resume(response)
        } else {
            continuation.resumeWithException(NullPointerException("response is null"))
        }
    }

    override fun onFailure(e: ThorException) {
        continuation.resumeWithException(e)
    }
}
