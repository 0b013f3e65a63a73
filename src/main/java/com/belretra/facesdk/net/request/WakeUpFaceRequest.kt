/*
 * Request data for a wake-up call, defaulting faceAuthMode to "APP_FACE_SDK" and clientType to
 * "Android".
 */
package com.belretra.facesdk.net.request

data class WakeUpFaceRequest(
    var faceAuthCode: String?,
    var faceAuthMode: String? = "APP_FACE_SDK",
    var queryContext: QueryContext,
    var clientType: String = "Android"
)
