/*
 * Holds nullable completed and passed flags, an error code and a message, with extendedMap
 * defaulting to an empty HashMap.
 */
package com.belretra.facesdk.net.response

import java.util.HashMap

data class FaceResultResponse(
    var completed: Boolean?,
    var passed: Boolean?,
    val errCode: String?,
    var msg: String?,
    var extendedMap: Map<String, String>? = HashMap()
)
